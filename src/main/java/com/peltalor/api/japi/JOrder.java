/*
 * Represents one client-side order and keeps it in step with updates from the host.
 * createOrUpdateOrder finds or creates the order in the JOrderManager, then dispatchOrderInfo
 * hands each update to applyOrderInfo on the Swing event thread. There the update is recorded in a
 * sorted history, checked for duplicates and stale order, and turned into property-change events
 * and progress notices. setParent links orders into parent and sub-order trees, and a listener on
 * the tradable carries the order and its fills to the expired state. The fill list is changed only
 * through tasks queued on the event thread.
 */
package com.peltalor.api.japi;

import com.peltalor.api.AmendableOrder;
import com.peltalor.api.BaseOrderSpecification;
import com.peltalor.api.ExchangeList;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractOrder;
import com.peltalor.api.common.AbstractSession;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.ExpiryStatusHandler;
import com.peltalor.api.common.FillMonitorThatFakesStrategyFills;
import com.peltalor.api.common.Monitor;
import com.peltalor.api.prism.ClientPrismOrder;
import com.peltalor.api.prism.ClientVSPrincipalOrder;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.util.Guid;
import com.peltalor.util.SortedListModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class JOrder extends AbstractOrder implements ExpiryDelegate {

	private static final Logger logger = Logger.getLogger(JOrder.class);

	/**
	 * Holds OrderInfo snapshots, not fills, kept newest first by OrderHistoryComparator; index 0
	 * is treated as the latest entry by isSameAsLatest and getLastUpdateTime.
	 */
	private SortedListModel fillHistory = new SortedListModel(new OrderHistoryComparator());
	/**
	 * Fill objects for this order. addFill and removeFill change it only on the event thread, and
	 * initFillMonitor copies it under a lock on the model.
	 */
	private final DefaultListModel fills = new DefaultListModel();

	protected OrderInfo orderInfo;
	private Tradable tradable;
	/**
	 * Set at most once, from the first JTradable attached while a session exists; later attaches
	 * keep the first value.
	 */
	private Guid tradableSource;
	private Side side = Side.BUY;
	private Monitor fillMonitor;
	protected Order parentOrder = null;
	protected boolean manual = false;
	/**
	 * Null until the first addSubOrder call, so every reader checks for null and an order with no
	 * children reports a count of zero.
	 */
	private AbstractList<Order> subOrders;
	private String stasId = null;
	private char marketCode = 'M';
	/**
	 * Either -1 or 0 after createOrUpdateOrder, which also copies it into each update through
	 * setAmendableFields. For an amendable specification it instead takes getAmendableFields.
	 * getApiIndex returns it.
	 */
	protected int specIndex = -1;
	private boolean terminal;
	/** Set while the order is held back from the market; a cancel then releases it. */
	boolean held;
	private String clientRef;
	private String desk;

	/**
	 * Non-null only while registered on the tradable; the listener clears it when it unregisters
	 * itself on expiry, so it is never added twice.
	 */
	private ExpiryStatusListener expiryListener;
	private ExpiryStatus expiryStatus;
	private Zombie zombie;
	/**
	 * Counts updates stamped by createOrUpdateOrder and requestCancel; each call increments it
	 * before the value is put on the info, so the first stamp is 1.
	 */
	private int apiIndexCounter;
	private boolean checked;
	/** Taken from the specification the order was placed from. */
	private boolean dirty;

	/**
	 * Used by createOrUpdateOrder for orders first seen in a host update. Side is set before
	 * attach so the order already has it when it is listed by updateOrderLists.
	 */
	JOrder(AbstractSession session, JOrderInfo orderInfo, Tradable tradable, Side side) {
		super(session);
		this.side = side;
		attach(orderInfo, tradable);
	}

	@Override
	public OrderType getOrderType() {
		return orderInfo.getOrderType();
	}

	/**
	 * Builds an order placed locally from a specification. Registration under orderID with the
	 * order manager happens only when the specification carries a trader account.
	 */
	public JOrder(final AbstractSession session, final OrderSpecification spec, final String orderID) {
		super(session);
		if (spec.getTraderAccount() != null) {
			final OrderManager orderManager = session.getOrderManager();
			if (orderManager instanceof JOrderManager) {
				((JOrderManager) orderManager).registerOrder(orderID, this);
			}
		}
		this.side = spec.getSide();
		// An amendable specification links the new order to an existing one: it becomes the
		// parent, it supplies the manual flag and the amendable-field index, and the order is
		// registered with the reference data manager when that is a JRefDataManager.
		if (spec instanceof AmendableOrder) {
			final AmendableOrder order = (AmendableOrder) spec;
			parentOrder = order.getOrder();
			manual = order.isAmendable();
			final ExchangeList exchangeList = session.getDataSource();
			if (exchangeList instanceof JRefDataManager) {
				((JRefDataManager) exchangeList).register(orderID, this);
			}
			specIndex = order.getAmendableFields();
		}
		if (spec instanceof BaseOrderSpecification) {
			final BaseOrderSpecification oos = (BaseOrderSpecification) spec;
			clientRef = oos.getAccountCode();
			desk = oos.getDesk();
		}
		attach(new JApiOrder(spec, orderID), spec.getTradable());

		// Because parentOrder is already set, setParent sees a current parent here. For a JOrder
		// parent it takes its first branch and detaches before re-linking; absorbSubOrder runs
		// only when the parent is not a JOrder.
		if (parentOrder != null && parentOrder.getOrderType2() != null && parentOrder.getOrderType2().isBrokerIntervention()) {
			setParent(((AmendableOrder) spec).getOrder());
		}
	}

	/**
	 * The info enters the history before it becomes current, so the first attach always leaves one
	 * history entry. The order-manager cast assumes a JOrderManager whenever a session exists.
	 */
	protected void attach(final OrderInfo orderInfo, final Tradable tradable) {
		addToHistory(orderInfo);
		this.orderInfo = orderInfo;
		this.tradable = tradable;
		// An order made with no session (the demo's wholesale liquidity) is neither listed nor watched.
		if (tradable != null && session != null) {
			if (tradableSource == null) {
				if (tradable instanceof JTradable) {
					tradableSource = (((JTradable) tradable).getExpiryInfo());
				}
			}
			((JOrderManager) session.getOrderManager()).updateOrderLists(this);
			// Expiry watching is set up only on secure sessions and only if the order is not
			// already purged or expired. The null check stops a second attach from adding another
			// listener.
			if (session.isSecure()) {
				if (expiryListener == null && getExpiryStatus() != ExpiryStatus.PURGED && getExpiryStatus() != ExpiryStatus.EXPIRED) {
					expiryListener = new ExpiryStatusListener();
					tradable.addPropertyChangeListener("ExpiryStatus", expiryListener);
				}
			}
		}
	}

	@Override
	public Tradable getTradable() {
		return tradable;
	}

	@Override
	public Order getParentOrder() {
		return parentOrder;
	}

	@Override
	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	/**
	 * Only replaces the side. createOrUpdateOrder calls it after each update so the side given by
	 * the host wins.
	 */
	void clearModifier(final Side newValue) {
		this.side = newValue;
	}

	@Override
	public Side getSide() {
		return side;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Fires CHECKED_PROPERTY with the old and new values, so listeners can tell a real change from
	 * a repeated set.
	 */
	void setChecked(boolean checked) {
		final boolean old = this.checked;
		this.checked = checked;
		firePropertyChange(CHECKED_PROPERTY, old, checked);
	}

	public int getApiIndex() {
		return specIndex;
	}

	public ListModel getOrderHistory() {
		return fillHistory;
	}

	@Override
	public ListModel getFills() {
		return fills;
	}

	/**
	 * Removing before adding keeps a fill at most once and moves a re-reported fill to the end.
	 * Both steps run in one queued task, so no listener sees the fill missing between them.
	 */
	void addFill(final Fill fill) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				fills.removeElement(fill);
				fills.addElement(fill);
			}
		});
	}

	void removeFill(final Fill fill) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				fills.removeElement(fill);
			}
		});
	}

	public boolean isTerminal() {
		return terminal;
	}

	void setTerminal(final boolean b) {
		this.terminal = b;
	}

	void setManual(final boolean manual) {
		this.manual = manual;
	}

	void setDirty(final boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Brings this order's expiry status in line with its tradable's, locally, without a request.
	 */
	void applyExpiryChange() {
		// A null tradable leaves the status unchanged; applyExpiryStatus then applies its own
		// rules for a refused or repeated status.
		if (tradable != null) {
			applyExpiryStatus(tradable.getExpiryStatus());
		}
	}

	/**
	 * This client keeps no fill of the order apart as pending (fills are listed as the host
	 * reports them), so there is nothing to drop here.
	 */
	void cancelPendingFills() {
	}

	/**
	 * @return true while an amend of this order waits for the host's answer
	 */
	boolean isAmendPending() {
		// A null orderInfo counts as not pending, so this is safe to call before any info is
		// attached.
		return orderInfo != null && orderInfo.getOrderState() == OrderInfo.ORDER_STATE_AMEND_PENDING;
	}

	/**
	 * @return true while a cancel of this order waits for the host's answer
	 */
	boolean isCancelPending() {
		return orderInfo != null && orderInfo.getOrderState() == OrderInfo.ORDER_STATE_CANCEL_PENDING;
	}

	/**
	 * Shows an amendment made while another is pending on this order, without sending it.
	 */
	void applyAmendment(final OrderAmendment amendment) {
		// Builds an amended copy of the current info, keeping its id, and applies it locally
		// through applyOrderInfo. Nothing is sent.
		applyOrderInfo(new JApiOrder(orderInfo, this, true, orderInfo.getPATSId()).amend(amendment));
	}

	public boolean isManual() {
		return manual;
	}

	/**
	 * Tries three sources in turn: the stored parent, then an order found by the info's account
	 * reference (a blank reference is skipped), then the order held by an amendable specification.
	 * Returns null if none gives one.
	 */
	private Order resolveParent() {
		Order result = getParentOrder();
		if (result == null) {
			final OrderInfo info = getOrderInfo();
			if (info instanceof JOrderInfo) {
				final String ref = ((JOrderInfo) info).getAccountReference();
				if (ref != null && !ref.isEmpty()) {
					result = session.getOrderManager().findOrderByReference(ref);
				}
			} else if (info instanceof JApiOrder) {
				final OrderSpecification spec = ((JApiOrder) info).getOrderSpecification();
				if (spec instanceof AmendableOrder) {
					result = ((AmendableOrder) spec).getOrder();
				}
			}
		}
		return result;
	}

	@Override
	public boolean canCancel3() {
		// Cancel is refused for three order-type ids and for algo or broker-intervention types.
		// Type 27 is also refused when the resolved parent is an OCO limit-stop order. The parent
		// lookup runs only when the first test passes.
		final int code = getOrderType2().getOrderTypeId();
		boolean result = code != 134 && code != 130 && code != 131
			&& !getOrderType2().isAlgo() && !getOrderType2().isBrokerIntervention();
		if (result) {
			final Order mimic = resolveParent();
			if (mimic != null && mimic.getOrderInfo().getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_OCO_LIMIT_STOP
				&& code == 27) {
				result = false;
			}
		}
		return result;
	}

	public Date getLastUpdateTime() {
		// Walks history from newest to oldest looking for the latest entry not in state 1 with a
		// time; without history the current info time is used.
		Date last = null;
		// Index 0 is the newest entry. If no entry qualifies, the result is null even when the
		// current info has a time; the current time is used only when the history is empty.
		if (fillHistory.size() > 0) {
			for (int i = 0; i < fillHistory.size(); i++) {
				final OrderInfo oi = (OrderInfo) fillHistory.getElementAt(i);
				if (oi.getOrderState() != 1 && oi.getTime() != null) {
					last = oi.getTime();
					break;
				}
			}
		} else {
			if (orderInfo != null) {
				return orderInfo.getTime();
			}
		}
		return last;
	}

	@Override
	public boolean isCompound() {
		return getSubObjectCount() > 0;
	}

	@Override
	public int getSubObjectCount() {
		return (subOrders != null) ? subOrders.size() : 0;
	}

	@Override
	public AbstractList<Order> getSubObjects() {
		return subOrders;
	}

	/**
	 * Entry point for a host update. It finds the order by id or creates it, adjusts the update
	 * against the known order, applies it, then links parent, validator, desk, market code and api
	 * index. A new order already takes the info through its constructor, so dispatchOrderInfo runs
	 * only for known orders.
	 */
	public static JOrder createOrUpdateOrder(final JSession session, final JOrderInfo orderInfo,
		final Tradable target, final Side side, final String desk, final char marketCode) {

		final JOrderManager orderManager = session.getOrderManager();
		JOrder result = orderManager.findOrderByReference(orderInfo.getPATSId());
		if (result == null) {
			// Broker-intervention updates get a CompoundOrder2, so the compound behaviour is fixed
			// when the order is first seen.
			if (orderInfo.getOrderType().isBrokerIntervention()) {
				result = new CompoundOrder2(session, orderInfo, target, side);
			} else {
				result = new JOrder(session, orderInfo, target, side);
			}
			orderManager.registerOrder(orderInfo.getPATSId(), result);
		} else {
			// A held order that now reports a cancel is moved to state 15 and released, so the
			// cancel ends the hold as the field's comment says.
			if (result.held && orderInfo.isCancelled()) {
				orderInfo.setOrderState(15);
				result.held = false;
			}
			// A state-9 update that carries zero lots takes the known order's lot count, so the
			// quantity is not lost from history and events.
			if (orderInfo.getOrderState() == 9 && orderInfo.getLots() == 0 && result.getOrderInfo() != null) {
				orderInfo.setLots(result.getOrderInfo().getLots());
			}
			// A cancel made by another user on a leg under a ClientVSPrincipalOrder also cancels
			// that parent, unless its prism order is auto-cancelled or missing. Any failure is
			// only logged, so the update still goes on.
			if (orderInfo.isCancelled() && isUserChanged(result, orderInfo)
				&& result.getParentOrder() instanceof ClientVSPrincipalOrder) {
				try {
					final ClientPrismOrder o = ((ClientVSPrincipalOrder) result.getParentOrder()).getPrismOrder();
					if (o != null) {
						if (!o.isAutoCancelled()) {
							((ClientVSPrincipalOrder) result.getParentOrder()).cancel(result);
						}
					}
				} catch (final Exception e) {
					logger.error("Error at cancelling parent order of an cancelled principal prism leg", e);
				}
			}
			result.dispatchOrderInfo(orderInfo);
			result.clearModifier(side);
		}
		// Ordinary types get -1. A null type, auto-created or fix-algo types, and wholesale orders
		// get 0. That value is then written back onto the update.
		final OrderType orderType = orderInfo.getOrderType();
		if (orderType != null && !orderType.isAutoCreated() && !orderType.isFixAlgo() && !result.isWholeSaleOrder()) {
			result.specIndex = -1;
		} else {
			result.specIndex = 0;
		}
		orderInfo.setAmendableFields(result.getApiIndex());
		final String accountReference = orderInfo.getAccountReference();
		// Blank, "0", or state-25 references are ignored. When the parent is not known yet, the
		// reference is registered against this order instead of linking it.
		if (accountReference != null && accountReference.trim().length() > 0 && !accountReference.equals("0")
			&& orderInfo.getOrderState() != 25) {
			final JOrder parent = orderManager.findOrderByReference(orderInfo.getAccountReference());
			if (parent == null) {
				orderManager.registerOrderId(result, orderInfo.getAccountReference());
			} else {
				result.setParent(parent);
			}
		}
		if (orderManager.getOrderValidator() != null) {
			orderManager.getOrderValidator().orderUpdate(result, orderInfo);
		}
		// A null desk keeps whatever desk the order already has, while the market code is always
		// overwritten.
		if (desk != null) {
			result.setDesk(desk);
		}
		result.setMarketCode(marketCode);
		result.apiIndexCounter++;
		orderInfo.setApiIndex(result.apiIndexCounter);
		return result;
	}

	/**
	 * The first branch detaches from an old JOrder parent when the new parent is a JOrder. The
	 * second, reached only otherwise, pulls a matching sibling's children from a
	 * broker-intervention parent. CompoundOrder2 is tested before the general JOrder case because
	 * it is itself assigned to JOrder variables in createOrUpdateOrder. Lists are refreshed last,
	 * so they see the new parent.
	 */
	void setParent(final Order parent) {
		if (parentOrder != null && parent instanceof JOrder) {
			if (parentOrder instanceof JOrder) {
				((JOrder) parentOrder).removeSubOrder(this);
			}
		} else if (parent != null && parent.getOrderType2() != null && parent.getOrderType2().isBrokerIntervention()) {
			absorbSubOrder(parent);
		}
		parentOrder = parent;
		if (parent instanceof CompoundOrder2) {
			((CompoundOrder2) parent).removeSubOrder(this);
		} else if (parent instanceof JOrder) {
			((JOrder) parent).addSubOrder(this);
		}
		getSession().getOrderManager().updateOrderLists(this);
	}

	/**
	 * Looks for the first sibling in state 15 or 25, not held, with the same lots, equal non-null
	 * price, same side, the same tradable instance and the same order type. That sibling is
	 * removed from the parent and its sub-orders are added here; their own parentOrder fields are
	 * left as they were.
	 */
	protected void absorbSubOrder(final Order parent) {
		if (parent.getSubObjects() != null) {
			Order match = null;
			for (final Order subObject : parent.getSubObjects()) {
				if ((subObject.getOrderInfo().getOrderState() == 15 || subObject.getOrderInfo().getOrderState() == 25)
					&& (!(subObject instanceof JOrder) || !((JOrder) subObject).held)
					&& subObject.getOrderInfo().getLots() == getOrderInfo().getLots()
					&& subObject.getOrderInfo().getPrice() != null
					&& subObject.getOrderInfo().getPrice().equals(getOrderInfo().getPrice())
					&& subObject.getSide() == getSide() && subObject.getTradable() == getTradable()
					&& subObject.getOrderType2() == getOrderType2()) {
					match = subObject;
					break;
				}
			}
			if (match != null) {
				parent.getSubObjects().remove(match);
				if (match.getSubObjects() != null) {
					for (final Order subObject : match.getSubObjects()) {
						addSubOrder(subObject);
					}
				}
			}
		}
	}

	protected void addSubOrder(final Order subOrder) {
		if (subOrders == null) {
			subOrders = new ArrayList<Order>();
		}
		// New children go to the front, so the newest appears first unless the type-specific sort
		// below reorders them.
		subOrders.add(0, subOrder);
		if (getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_SYOMS_PROTECTION) {
			// For this order type children are ordered by sub-order identifier, then by sequence.
			// For example, identifiers 2 and 1 put the second child first whatever the insertion
			// order.
			Collections.sort(subOrders, new Comparator<Order>() {
				@Override
				public int compare(final Order arg0, final Order arg1) {
					int result = arg0.getOrderInfo().getSubOrderIdentifier() - arg1.getOrderInfo().getSubOrderIdentifier();
					if (result == 0) {
						result = (int) (arg0.getOrderInfo().getSequence() - arg1.getOrderInfo().getSequence());
					}
					return result;
				}
			});
		}
		firePropertyChange("subObjects", null, null);
	}

	/**
	 * Sums the children's working lots; for example, children working 3 and 2 give 5. No children
	 * gives 0.
	 */
	protected int totalWorkingLots() {
		int result = 0;
		if (getSubObjects() == null) {
			return 0;
		}
		for (final Order o : getSubObjects()) {
			result += o.getOrderInfo().getWorkingLots();
		}
		return result;
	}

	/**
	 * Writes only when the stored value differs from the sum, so an already correct parent is left
	 * untouched.
	 */
	private void syncWorkingLots() {
		final int actual = getOrderInfo().getWorkingLots();
		final int calculated = totalWorkingLots();
		if (actual != calculated) {
			getOrderInfo().setWorkingLots(calculated);
		}
	}

	/**
	 * A missing user on the update, or no current info, is never a change, so only a named,
	 * different user counts.
	 */
	private static boolean isUserChanged(final JOrder existing, final JOrderInfo update) {
		boolean userChanged = false;
		if (update.getUser() != null && existing.getOrderInfo() != null
			&& !update.getUser().equals(existing.getOrderInfo().getUser())) {
			userChanged = true;
		}
		return userChanged;
	}

	void removeSubOrder(final JOrder subOrder) {
		if (subOrders == null) {
			return;
		}
		subOrders.remove(subOrder);
		firePropertyChange("subObjects", null, null);
	}

	/**
	 * An update matching the newest entry on every field isSameAsLatest checks replaces that entry
	 * instead of adding a second one.
	 */
	protected void addToHistory(final OrderInfo info) {
		if (isSameAsLatest(info)) {
			fillHistory.takeAt(0);
		}
		fillHistory.insertSorted(info);
	}

	protected void clearHistory() {
		fillHistory.removeAll();
	}

	/**
	 * On the event thread the update is applied at once. Off it, a connected session queues the
	 * update and returns. A disconnected one blocks until it is applied, and an interruption or an
	 * exception thrown while applying is only logged.
	 */
	void dispatchOrderInfo(final OrderInfo orderInfo) {
		if (SwingUtilities.isEventDispatchThread()) {
			applyOrderInfo(orderInfo);
		} else {
			if (((JSession) session).isConnected()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						applyOrderInfo(orderInfo);
					}
				});
			} else {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							applyOrderInfo(orderInfo);
						}
					});
				} catch (final InterruptedException e) {
					logger.error("---", e);
				} catch (final InvocationTargetException e) {
					logger.error("---", e);
				}
			}
		}
	}

	/**
	 * A negative working-lots value on the newest entry matches any working lots, so a later entry
	 * that fills in the real value still counts as the same.
	 */
	private boolean isSameAsLatest(final OrderInfo info) {
		boolean result = false;
		if (fillHistory.size() > 0) {
			final OrderInfo top = (OrderInfo) fillHistory.getItem(0);
			if (
			// Compare lots and working lots
			info.getLots() == top.getLots()
				&& (info.getWorkingLots() == top.getWorkingLots() || top.getWorkingLots() < 0)
				&&
				// compare order state
				info.getOrderState() == top.getOrderState()
				&&
				// compare PATS Id
				equalsNullSafe(info.getPATSId(), top.getPATSId())
				&&
				// compare reference fields
				equalsNullSafe(info.getReference(), top.getReference())
				&&
				// compare GTDs for equality
				equalsNullSafe(info.getGTD(), top.getGTD())
				&&
				// compare prices for equality
				equalsNullSafe(info.getPrice(), top.getPrice())
				&&
				// compare trader account for equality
				equalsNullSafe(info.getTraderAccount(), top.getTraderAccount())
				&&
				// Compare order type for equality
				equalsNullSafe(info.getOrderType(), top.getOrderType())
				&&
				// Compare short description
				equalsNullSafe(info.getShortDescription(), top.getShortDescription())
				&&
				// compare reason
				equalsNullSafe(info.getReason(), top.getReason())
			) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True for the block order-type id itself, or for any order whose parent's type reports
	 * wholesale.
	 */
	private boolean isWholeSaleOrder() {
		boolean result = false;
		if (getOrderType2() != null && getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_EUREX_BLOCK) {
			result = true;
		} else if (getParentOrder() != null && getParentOrder().getOrderType2() != null
			&& getParentOrder().getOrderType2().isWholeSale()) {
			result = true;
		}
		return result;
	}

	// Compares two values allowing for nulls; null and "" count as equal
	private boolean equalsNullSafe(final Object a, final Object b) {
		boolean result = false;
		if (a == b) {
			result = true;
		} else if (a == null || b == null) {
			if ((a == null && b.equals("")) || (b == null && a.equals(""))) {
				result = true;
			}
		} else {
			if (a.equals(b)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * The update enters history before any check, so an ignored update still shows there. Then the
	 * update is handled in order. An equal update is ignored. A new id is registered and skips the
	 * ordering checks. An update is dropped when its stasIndex is positive but lower than the
	 * current one, unless the order is a broker intervention. An update with a lower positive
	 * sequence than the current one is dropped.
	 */
	protected void applyOrderInfo(final OrderInfo orderInfo) {
		final OrderInfo old = this.orderInfo;
		addToHistory(orderInfo);
		if (old != null) {
			if (old.equals(orderInfo)) {
				logger.warn("Ignored duplicate order info "+orderInfo);
				return;
			} else if (!old.getPATSId().equals(orderInfo.getPATSId())) {
				((JOrderManager) session.getOrderManager()).registerOrder(orderInfo.getPATSId(), this);
			} else if (orderInfo.stasIndex() > 0 && orderInfo.stasIndex() < old.stasIndex()) {
				if (getOrderType2() == null || !getOrderType2().isBrokerIntervention()) {
					return;
				}
			} else if (orderInfo.getSequence() > 0L && old.getSequence() > orderInfo.getSequence()) {
				logger.warn("Order update out of sequence "+orderInfo);
				return;
			}
			// On a cancel, cancelled lots come from the remaining lots, and total lots become
			// cancelled plus filled unless an amount was requested. For example, 10 actual with 3
			// filled gives 7 cancelled and 10 lots.
			if (orderInfo instanceof JOrderInfo && orderInfo.isCancelled()) {
				final JOrderInfo jo = (JOrderInfo) orderInfo;
				jo.setCancelledLots(getRemainingLots());
				if (jo.getAmountRequested() == 0) {
					jo.setLots(jo.getCancelledLots() + jo.getFilledLots());
				} else {
					jo.setLots(jo.getAmountRequested());
				}
				if (old.isCancelled()) {
					((JOrderInfo) old).setLots(jo.getLots());
				}
			}
			this.orderInfo = orderInfo;
			final JOrderManager orderManager = getSession().getOrderManager();
			// Lists are refreshed only when completion flips or either side lacks a trader
			// account, which avoids a refresh on every price or state tick.
			if (orderInfo.isCompleted() != old.isCompleted() || orderInfo.getTraderAccount() == null
				|| old.getTraderAccount() == null) {
				orderManager.updateOrderLists(this);
			}
			routeStateChange(orderManager, old, orderInfo);
			firePropertyChange("state", old.getOrderState(), orderInfo.getOrderState());
			firePropertyChange("lots", old.getLots(), orderInfo.getLots());
			firePropertyChange("filledLots", old.getFilledLots(), orderInfo.getFilledLots());
			firePropertyChange("patsID", old.getPATSId(), orderInfo.getPATSId());
			firePropertyChange("traderAccount", old.getTraderAccount(), orderInfo.getTraderAccount());
			firePropertyChange("prices", old.getPrice(), orderInfo.getPrice());
			firePropertyChange("orderInfo", old, orderInfo);
			// Keep a broker intervention parent's working lots in line with its sub-orders
			final JOrder parent = (getParentOrder() instanceof JOrder) ? (JOrder) getParentOrder() : this;
			if (parent.getOrderType2() != null && parent.getOrderType2().isBrokerIntervention()) {
				parent.syncWorkingLots();
			}
		}
		if (orderInfo instanceof JOrderInfo) {
			// This runs even for the first info, when old is null. The sources are copied into a
			// list first because setParent removes each one from src's sub-order list while moving
			// it.
			final String fromPatsId = ((JOrderInfo) orderInfo).getOrderFromReason();
			if (fromPatsId != null) {
				final JOrder src = ((JOrderManager) session.getOrderManager()).findOrderByReference(fromPatsId);
				if (src != null) {
					// Move the sending order and its direct sub-orders under this order
					src.setParent(this);
					if (src.getSubObjectCount() > 0) {
						final ArrayList<Order> temp = new ArrayList<Order>(src.getSubObjects());
						for (final Order o : temp) {
							if (o instanceof JOrder) {
								((JOrder) o).setParent(this);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Scans from newest to oldest for the first entry that is in state 9 or is neither completed
	 * nor pending, and returns its actual minus filled lots. For example, 10 and 4 give 6. If none
	 * qualifies, the current info is used.
	 */
	private int getRemainingLots() {
		final ListModel model = getOrderHistory();
		int result;
		for (int i = 0; i < model.getSize(); i++) {
			final OrderInfo info = (OrderInfo) model.getElementAt(i);
			if (info.getOrderState() == 9
				|| !(info.isCompleted() || info.isPending())) {
				result = info.getActualLots() - info.getFilledLots();
				return result;
			}
		}
		result = getOrderInfo().getActualLots() - getOrderInfo().getFilledLots();
		return result;
	}

	private JSession getSession() {
		return (JSession) session;
	}

	public String getStasId() {
		return stasId;
	}

	/**
	 * Wraps the current info in a JRejectedOrder under the given new id, stamps it with the next
	 * api index and applies it through the normal dispatch path.
	 */
	public void requestCancel(String newPatsId) {
		final OrderInfo cancelled = getOrderInfo();
		final JRejectedOrder order = new JRejectedOrder(newPatsId, cancelled);
		apiIndexCounter++;
		order.setApiIndex(apiIndexCounter);
		dispatchOrderInfo(order);
	}

	/**
	 * Applies a SessionCancelledOrder built from the current info and the entry just before it in
	 * history. applyExpiryStatus calls this for an unfinished order that expires.
	 */
	public void requestAmend() {
		final OrderInfo cancelled = getOrderInfo();
		dispatchOrderInfo(new SessionCancelledOrder(cancelled, getSecondHistoryEntry()));
	}

	private OrderInfo getSecondHistoryEntry() {
		final ListModel model = getOrderHistory();
		// Null when the history has fewer than two entries; index 1 is the one just older than the
		// newest.
		return (model.getSize() > 1) ? ((OrderInfo) model.getElementAt(1)) : null;
	}

	/**
	 * Sorts newest first. Ids starting with "Temp" go after other ids, and other distinct ids sort
	 * in descending string order. Entries with the same id and the same sequence compare equal.
	 * Otherwise the higher stasIndex comes first when both are non-negative, then the higher
	 * apiIndex. Failing both, a JOrderInfo goes first. For example, stasIndex 7 sorts before 5.
	 */
	private static class OrderHistoryComparator implements Comparator<OrderInfo> {
		@Override
		public int compare(final OrderInfo o1, final OrderInfo o2) {
			final String id1 = o1.getPATSId();
			final String id2 = o2.getPATSId();
			long seq1 = o1.getSequence();
			long seq2 = o2.getSequence();

			if (o1 == o2) {
				return 0;
			} else if (id1.startsWith("Temp") && !id1.equals(id2)) {
				return 1;
			} else if (id2.startsWith("Temp") && !id1.equals(id2)) {
				return -1;
			} else if (!id1.equals(id2)) {
				return id2.compareTo(id1);
			} else if (seq1 == seq2) {
				return 0;
			} else {
				if (o2.stasIndex() >= 0 && o1.stasIndex() >= 0) {
					return o2.stasIndex() - o1.stasIndex();
				} else if (o2.apiIndex() >= 0 && o1.apiIndex() >= 0) {
					return o2.apiIndex() - o1.apiIndex();
				} else if (o1 instanceof JOrderInfo) {
					return -1;
				}
				return 1;
			}
		}
	}

	@Override
	public ListModel getLogicalFills() {
		// The monitor is built on first use from the fills already present; later fills reach it
		// through the model it was given.
		if (fillMonitor == null) {
			initFillMonitor();
		}
		return fillMonitor.getModel(tradable.getExchangeCode());
	}

	private void initFillMonitor() {
		fillMonitor = new FillMonitorThatFakesStrategyFills(fills, (JSession) session);
		synchronized (fills) {
			for (int i = 0; i < fills.getSize(); i++) {
				fillMonitor.addItem(fills.getElementAt(i));
			}
		}
	}

	/**
	 * Reacts only to an EXPIRED tradable and then unregisters itself, so later tradable status
	 * changes no longer reach this order.
	 */
	private class ExpiryStatusListener implements PropertyChangeListener {
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("ExpiryStatus")
				&& tradable.getExpiryStatus() == ExpiryStatus.EXPIRED) {
				setExpiryStatus(ExpiryStatus.EXPIRED);
				if (expiryListener != null) {
					tradable.removePropertyChangeListener("ExpiryStatus", expiryListener);
					expiryListener = null;
				}
			}
		}
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return expiryStatus;
	}

	@Override
	public void setExpiryStatus(ExpiryStatus expStatus) {
		applyExpiryStatus(expStatus);
		// The check reads the field after applyExpiryStatus, so a status that method refuses is
		// still pushed to every fill, unless the order is already purged.
		if (expiryStatus != ExpiryStatus.PURGED) {
			for (int i = 0, size = fills.getSize(); i < size; i++) {
				JFill fill = (JFill) fills.get(i);
				fill.setExpiryStatus(expStatus);
				((JSession) session).onExpiryStatus((ExpiryStatusHandler) fill);
			}
		}

	}

	@Override
	public void removeExpired() {
		// Removes the order from its manager when a session exists, then drops all listeners so
		// nothing keeps reacting to the expired order.
		final JSession orderSession = getSession();
		if (orderSession != null) {
			orderSession.getOrderManager().removeOrder(this);
		}
		removeAllPropertyChangeListeners();
	}

	@Override
	public void setZombie(final Zombie zombie) {
		this.zombie = zombie;
	}

	private void applyExpiryStatus(final ExpiryStatus expStatus) {
		// Null, repeated, or post-purge statuses are ignored. Once expired, only PURGED is
		// accepted.
		if (expStatus != null && expStatus != expiryStatus && expiryStatus != ExpiryStatus.PURGED) {
			if (expiryStatus == ExpiryStatus.EXPIRED && expStatus != ExpiryStatus.PURGED) {
				return;
			}
			final ExpiryStatus previous = expiryStatus;
			expiryStatus = expStatus;
			// An unfinished order is first closed locally through requestAmend. Then the order
			// registers with the session's expiry listeners.
			if (expiryStatus == ExpiryStatus.EXPIRED) {
				if (!getOrderInfo().isCompleted()) {
					requestAmend();
				}
				session.addExpiryListener(this);
			}
			super.firePropertyChange("ExpiryStatus", previous, expiryStatus);
		}
	}

	/**
	 * When the state is unchanged, state 13 with a new lot count, price value or trader account
	 * gives notice 1, and otherwise a changed reason gives 4; the trader account is compared by
	 * reference. When the state changes, the new state and sometimes the old one choose the
	 * notice. For example, from 10 to 3 with no reason gives 1, and from 9 to 12 with a reason
	 * gives 5. A working state entered from any old state other than 2, 9 or 10 sends nothing.
	 */
	private void routeStateChange(final JOrderManager orderManager, final OrderInfo old, final OrderInfo orderInfo) {
		if (old != null && orderInfo.getOrderState() == old.getOrderState()) {
			if (orderInfo.getOrderState() == 13
				&& (orderInfo.getLots() != old.getLots()
					|| ((orderInfo.getPrice() == null || old.getPrice() == null)
						? orderInfo.getPrice() != old.getPrice()
						: orderInfo.getPrice().getPrice() != old.getPrice().getPrice())
					|| orderInfo.getTraderAccount() != old.getTraderAccount())) {
				orderManager.notifyProgress(1, this);
			} else if (isReasonChanged(old, orderInfo)) {
				orderManager.notifyProgress(4, this);
			}
		} else {
			switch (orderInfo.getOrderState()) {
				case 3:
				case 7:
				case 12:
				case 13:
					if (old == null || old.getOrderState() == 2) {
						orderManager.notifyProgress(0, this);
					} else {
						switch (old.getOrderState()) {
							case 10:
								final String reason = orderInfo.getReason();
								if (reason == null || reason.isEmpty()) {
									orderManager.notifyProgress(1, this);
								} else {
									orderManager.notifyProgress(4, this);
								}
								break;
							case 9:
								final String rejectReason = orderInfo.getReason();
								if (rejectReason == null || rejectReason.isEmpty()) {
									orderManager.notifyProgress(2, this);
								} else {
									orderManager.notifyProgress(5, this);
								}
								break;
						}
					}
					break;
				case 4:
				case 17:
					orderManager.notifyProgress(3, this);
					break;
				case 5:
				case 6:
				case 14:
				case 24:
					orderManager.notifyProgress(2, this);
					break;
				case 8:
					orderManager.notifyProgress(6, this);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Counts only within state 8 or within state 6, and only when the new reason is non-empty and
	 * differs from the old one.
	 */
	private boolean isReasonChanged(final OrderInfo oldOi, final OrderInfo newOi) {
		boolean result = false;
		final boolean isRreasonChanged = (newOi.getOrderState() == 8 && oldOi
			.getOrderState() == 8)
			|| (newOi.getOrderState() == 6 && oldOi.getOrderState() == 6);
		if (isRreasonChanged && newOi.getReason() != null && !newOi.getReason().isEmpty()
			&& !newOi.getReason().equals(oldOi.getReason())) {
			result = true;
		}

		return result;
	}

	private void setDesk(final String desk) {
		this.desk = desk;
	}

	public char getOrderCategory() {
		return marketCode;
	}

	void setMarketCode(final char marketCode) {
		this.marketCode = marketCode;
	}

	@Override
	public String toString() {
		return (orderInfo != null) ? orderInfo.getPATSId() : "No Order Info";
	}

	/**
	 * Walks up to the root parent. If its base type id is positive, the message is stamped with
	 * that type and a booking id: the root's id when findPatsId gives one, otherwise the message's
	 * own order id. The booking id is also kept as stasId. Orders with no parent are left
	 * unchanged.
	 */
	public void applyStasRef(final OrderEntryMessage msg) {
		if (parentOrder != null) {
			Order parent = parentOrder;
			while (parent.getParentOrder() != null) {
				parent = parent.getParentOrder();
			}
			final int bookType = JOrderManager.getBaseOrderTypeId(parent.getOrderType2());
			if (bookType > 0) {
				stasId = JOrderManager.findPatsId(parent);
				if (stasId == null) {
					stasId = msg.getOrderId();
				}
				msg.setBookingId(stasId);
				msg.setBookType(bookType);
			}
		}
	}
}
