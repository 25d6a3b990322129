/*
 * Groups orders that share a batch reference into one order object that reports itself as compound
 * and re-fires its children's property changes as its own. Children are attached either all at
 * once through the package constructor, or one at a time through createOrGroup, which finds an
 * existing container by batch reference in the order manager or else builds and registers a new
 * one. For the Prism and BEP batch types, the order info is a snapshot of the first child that
 * counts as completed only once every child is completed. Other batch types return the first
 * child's info directly. Expiry status arriving from children is copied onto the container.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractOrder;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.core.common.OtherTradable;
import com.peltalor.util.Guid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * An order to represent batched orders.
 */
public class CompoundOrder extends AbstractOrder implements ExpiryDelegate, PropertyChangeListener {
	public static final int BATCH_TYPE_CROSS = 42;
	public static final int BATCH_TYPE_BASIS = 43;
	public static final int BATCH_TYPE_BLOCK = 44;
	public static final int BATCH_TYPE_AA = 45;
	public static final int BATCH_TYPE_EFS = 46;
	public static final int BATCH_TYPE_ASSET_ALLOCATION = 49;
	public static final int BATCH_TYPE_REMOTE_INACTIVE = 50;
	public static final int BATCH_TYPE_BEP = 10000;
	public static final int BATCH_TYPE_PRISM = 10001;
	
	OrderSpecification orderSource;
	JSession session2;
	OrderType orderType;
	Tradable tradable;
	private Guid tradableSpec;
	/**
	 * Children in the order they were attached. Index 0 supplies the order info, so the list must
	 * hold at least one child before getOrderInfo or refreshSummary runs.
	 */
	private AbstractList<Order> subOrders;
	Side ownerUnit;
	Date creationTime;
	private int batchType;
	private String batchReference;
	/**
	 * Set only for the Prism and BEP batch types, and rebuilt by refreshSummary.
	 */
	private OrderInfo summaryOrder;
    private ExpiryStatus expiryStatus;
    public Zombie zombieHandle;
	/**
	 * Counts the orders routed to this container by createOrGroup. Each value is written into that
	 * order's info, so the first order gets api index 1.
	 */
	private int apiIndexCounter;
	
	CompoundOrder(JSession session, OrderSpecification orderSource, AbstractList<Order> children, int batchType, String reference) {
		super(session);
		this.session2 = session;
		this.orderSource = orderSource;
		orderType = orderSource.getOrderType();
		tradable = orderSource.getTradable();
		this.batchType = batchType;
		this.batchReference = reference;

		if(tradable instanceof JTradable) {
			tradableSpec = ((JTradable) tradable).getExpiryInfo();
		}
		subOrders = children;
		ownerUnit = orderSource.getSide();
		creationTime = new Date();
		for(Order o : children) {
			if(o instanceof JOrder) {
				((JOrder)o).setParent(this);
			}
		}

		// Only the first child is listened to for every property; the rest are listened to for
		// "state" only. Non-state changes such as ExpiryStatus therefore reach the container from
		// child 0 alone.
		if(children.size() > 0) {
			children.get(0).addPropertyChangeListener(this);
			int size = children.size();
			for(int i=1; i<size; i++) {
				children.get(i).addPropertyChangeListener("state", this);
			}
		}
		
		// The summary is built before the container is registered, so anything resolving the
		// reference already sees a snapshot.
		refreshSummary();
		session.getDataSource().register(reference, this);
	}
	
	public CompoundOrder(JSession session, JOrderInfo orderInfo, JOrder child, Tradable tradable, int batchType, String reference, Side unit) {
		super(session);
		this.session2 = session;
		this.batchType = batchType;
		this.batchReference = reference;
		// The order type is resolved from the tradable as passed in, before any OtherTradable
		// wrapping below.
		orderType = resolveOrderType(batchType, tradable, session, orderInfo.getUser());
		if(batchType == BATCH_TYPE_PRISM || batchType == BATCH_TYPE_BEP) {
			// The number passed to OtherTradable.create is 4 for Prism and 22 for BEP.
			int markAndSectorId = batchType == BATCH_TYPE_PRISM ? 4 : 22;
			this.tradable = OtherTradable.create(orderType.getShortDisplayName(), tradable, markAndSectorId, session);
		} else {
			this.tradable = tradable;
		}
		if(this.tradable instanceof JTradable) {
			tradableSpec = ((JTradable) this.tradable).getExpiryInfo();
		}
		this.subOrders = new ArrayList<Order>();
		subOrders.add(child);
		child.setParent(this);
		this.ownerUnit = unit;
        // Unlike the package constructor, which stamps the current time, this takes the creation
        // time from the child's order info.
        creationTime = orderInfo.getTime();
		child.setParent(this);
		child.addPropertyChangeListener(this);
		refreshSummary();
		session.getDataSource().register(reference, this);
	}
	
	/**
	 * Maps a batch type to an order type. Cross, basis, block and against-actual look up the
	 * matching type on the tradable's exchange. BEP and Prism build a new JOrderType named after
	 * the owner, e.g. owner "ab" gives "ab's Prism". Every other value, including EFS, asset
	 * allocation and remote-inactive, falls back to the exchange's limit type. The exchange is
	 * fetched for every case, so the tradable must have one.
	 */
	private static OrderType resolveOrderType(int batchType, Tradable tradable, Session session, String owner) {
		OrderType orderType;
		Exchange exchange = tradable.getExchange();
		switch (batchType) {
		case BATCH_TYPE_CROSS:
			orderType = exchange.getOrderType(OrderType.ORDER_TYPE_CROSSING);
			break;
		case BATCH_TYPE_BASIS:
			orderType = exchange.getOrderType(OrderType.ORDER_TYPE_BASIS);
			break;
		case BATCH_TYPE_BLOCK:
			orderType = exchange.getOrderType(OrderType.ORDER_TYPE_BLOCK);
			break;
		case BATCH_TYPE_AA:
			orderType = exchange.getOrderType(OrderType.ORDER_TYPE_AGAINST_ACTUAL);
			break;
		case BATCH_TYPE_BEP:
			orderType = new JOrderType(owner+"'s BestX");
			break;
		case BATCH_TYPE_PRISM:
			orderType = new JOrderType(owner+"'s Prism", "prism", 207);
			break;
		default:
			orderType = exchange.getOrderType(OrderType.ORDER_TYPE_LIMIT);
			break;
		}
		return orderType;
	}

	@Override
	public OrderType getOrderType() {
		return orderType;
	}

	@Override
	public Tradable getTradable() {
		return tradable;
	}

	@Override
	public Order getParentOrder() {
		return null;
	}

	@Override
	public OrderInfo getOrderInfo() {
		// Snapshot-based batch types lazily rebuild the summary if it is still null; all other
		// types delegate to the first child.
		if(batchType == BATCH_TYPE_PRISM || batchType == BATCH_TYPE_BEP) {
			if(summaryOrder == null)refreshSummary();
			return summaryOrder;
		}
		return subOrders.get(0).getOrderInfo();
	}

	@Override
	public Side getSide() {
		return ownerUnit;
	}

	/**
	 * Builds a fresh model holding each child's current order info, one entry per child in list
	 * order.
	 */
	public ListModel getOrderHistory() {
		DefaultListModel model = new DefaultListModel();
		int size = subOrders.size();
		for(int i=0; i<size; i++) {
			model.addElement(subOrders.get(i).getOrderInfo());
		}
		return model;
	}

	@Override
	public ListModel getFills() {
		return new DefaultListModel();
	}

	public boolean isTerminal() {
		return false;
	}

	public boolean isManual() {
		return false;
	}

	@Override
	public boolean canCancel3() {
		return false;
	}

	/**
	 * Always the creation time; later child updates do not move it.
	 */
	public Date getLastUpdateTime() {
		return creationTime;
	}

	@Override
	public ListModel getLogicalFills() {
		return new DefaultListModel();
	}

	@Override
	public boolean isCompound() {
		return true;
	}

	@Override
	public int getSubObjectCount() {
		return subOrders.size();
	}

	@Override
	@SuppressWarnings("unchecked")
	public AbstractList<Order> getSubObjects() {
		return subOrders;
	}

	/**
	 * On a state change the summary is rebuilt before the event is re-fired, so listeners calling
	 * getOrderInfo see the new snapshot. Every event is re-fired with this container as its
	 * source. State changes then also refresh the order lists, and an ExpiryStatus value is copied
	 * to the container, which fires its own ExpiryStatus event if the value differs.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		String origin = evt.getPropertyName();
		if(origin.equals("state")) {
			refreshSummary();
		}
		this.firePropertyChange(new PropertyChangeEvent(CompoundOrder.this, origin, evt.getOldValue(), evt.getNewValue()));
		if(origin.equals("state")) session2.getOrderManager().updateOrderLists(this);
		 if(origin.equals("ExpiryStatus")) {
				Object newValue  = evt.getNewValue();
				if(newValue instanceof ExpiryStatus) {
					 setExpiryStatus((ExpiryStatus) newValue);
				}
         }
	}

	/**
	 * Creates or updates the JOrder for the given info, then attaches it to the container
	 * registered under batchGuid, building and registering a new container when none exists. An
	 * order that already has a parent is returned by itself and the counter is left alone.
	 * Otherwise the container is returned after its counter is bumped and stamped into the info,
	 * so the second order grouped under one guid gets api index 2.
	 */
	public static Order createOrGroup(JSession session, JOrderInfo info, Tradable tradable,
			Side unit, int batchType, String batchGuid, String deskCode, char aaFlag) {
		CompoundOrder container = session.getOrderManager().getParentOrder(batchGuid);
		JOrder order = JOrder.createOrUpdateOrder(session, info, tradable, unit, deskCode, aaFlag);
		// an order that already has a parent is returned on its own
		if(order.getParentOrder() != null) return order;
		if(container == null) {
			container = new CompoundOrder(session, info, order, tradable, batchType, batchGuid, unit);
			session.getOrderManager().registerParentOrder(batchGuid, container);
			session.getOrderManager().updateOrderLists(container);
		} else {
			container.addSubOrder(order);
		}
		
		container.apiIndexCounter++;
		info.setApiIndex(container.apiIndexCounter);
		return container;
	}
	
	/**
	 * Later children are listened to for "state" only, matching the package constructor's handling
	 * of every child after the first.
	 */
	private void addSubOrder(JOrder order) {
		subOrders.add(order);
		order.addPropertyChangeListener("state", this);
		order.setParent(this);
		refreshSummary();
		this.firePropertyChange("subObjects", null, null);
	}
	
	/**
	 * Cancels each child whose info is present and cancellable, sending an empty MiFID2Record. An
	 * OrderException from one cancel ends the loop, and the children after it are not tried.
	 */
	public void cancelSubOrders(JOrderManager mgr) throws OrderException {
		for(final Order order : subOrders) {
			if(order.getOrderInfo() != null && order.getOrderInfo().canCancel()) {
				mgr.cancelOrderWithReason(order, new MiFID2Record());
			}
		}
	}
	
	/**
	 * Does nothing except for the Prism and BEP batch types. complete stays true only if every
	 * child's info reports completed, and the snapshot copies child 0's info with that flag.
	 */
	private void refreshSummary() {
		if(batchType != BATCH_TYPE_PRISM && batchType != BATCH_TYPE_BEP) {
			return;
		}
		OrderInfo old = summaryOrder;
		boolean complete = true;
		for(Order order : subOrders) {
			if(!order.getOrderInfo().isCompleted()) {
				complete = false;
				break;
			}
		}
		summaryOrder = new OrderSnapshot(subOrders.get(0).getOrderInfo(), complete);
		// The order lists are refreshed only on the first build or when completion flips. With two
		// children, the first finishing leaves complete false and triggers no update; the second
		// finishing flips it to true and does.
		if(old == null || old.isCompleted() != summaryOrder.isCompleted()) {
			((JOrderManager) session.getOrderManager()).updateOrderLists(this);
		}
		// When the tradable is an OtherTradable wrapper, the summary's amendable fields are set to
		// 0.
		if(tradable instanceof OtherTradable) {
			((OrderSnapshot)summaryOrder).setAmendableFields(0);
		}
	}

    @Override
    public void removeExpired() {
        // The order-manager removal is skipped when there is no session, but listeners are removed
        // regardless.
        if(session2 != null)
        session2.getOrderManager().removeOrder(this);
        this.removeAllPropertyChangeListeners();
    }

	@Override
	public void setZombie(Zombie zombie) {
		this.zombieHandle = zombie;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return expiryStatus;
	}

	@Override
	public void setExpiryStatus(ExpiryStatus expStatus) {
		// Acts only on an actual change. Reaching EXPIRED adds this container to the session's
		// expiry listeners before the change event fires.
		if(expiryStatus != expStatus) {
	        ExpiryStatus old = expiryStatus;
	        expiryStatus = expStatus;

	        if(expiryStatus == ExpiryStatus.EXPIRED) {
	        	session2.addExpiryListener(this);
	        }
	        firePropertyChange("ExpiryStatus", old, expiryStatus);
		}
	}
}
