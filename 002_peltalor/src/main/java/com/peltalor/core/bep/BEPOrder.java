/*
 * Runs a compound multi-leg order whose status is derived from its leg sub-orders and kept as a
 * newest-first history of status records. Legs are attached with addSubOrder; each gets a
 * SubOrderListener that dispatches leg property changes by name, and most of them end in refresh,
 * which asks the ClientBEPOrderManager to process the order or update fills and then has rebalance
 * recompute this order's state. Every new head record is compared with the previous one and
 * separate property events are fired for state, lots, fills, account, time and price. Amendments,
 * cancels and leg events go through the order manager, and price events from registered tradables
 * can trigger processing. Expiry is handled through the ExpiryDelegate methods.
 */
package com.peltalor.core.bep;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.BEPLegSpec;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.Order2;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderAmender;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.util.PropertyNotifier;
import com.peltalor.util.audit.AuditLog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

public class BEPOrder extends PropertyNotifier implements Order, OrderAmender, PriceChangeListener, ExpiryDelegate {
	private final static Logger logger = Logger.getLogger(BEPOrder.class);

	/**
	 * Shared by all instances and pre-incremented in the constructor, so the first order built
	 * gets suffix 1, the next 2, and so on.
	 */
	private static int maxIndex = 0;

	private Session session;
	private ConfigurableStrategy strategy;
	private ClientBEPOrderManager orderManager;
	/**
	 * Set by amend(OrderAmendment) and cleared in updateOrderInfo by the first record that is not
	 * pending; while non-null, isAmending is true and both retryAmendAfterFill and hasAmendingLeg
	 * act.
	 */
	private OrderAmendment pendingAmend;

	public ExpiryDelegate.Zombie zombie;
	private ExpiryStatus expiryStatus = ExpiryStatus.VALID;

	private Order parent = null;

	private OrderSpecification spec;

	/**
	 * Legs in the order they were added; the first one supplies getTime.
	 */
	private ArrayList<Order> subOrders = new ArrayList<Order>();

	/**
	 * Newest record at index 0, which getOrderInfo reads; this class only ever inserts at index 0.
	 */
	private DefaultListModel orderInfos = new DefaultListModel();
	/**
	 * Tradables this order listens to for price events; released once the order completes.
	 */
	private List<Tradable> tradables = new ArrayList<Tradable>();

	/**
	 * Cached from the spec by setSpec; the account and references are also replaced by leg events,
	 * and setSpec overwrites those values again.
	 */
	private int lots;
	private Price price;
	private AbstractTradable2 traderAccount;
	private String reference;
	private String bigReference;

	/**
	 * Legs being tracked after a new, amend or cancel request; polled and emptied by
	 * hasPendingOrders.
	 */
	private Map<Order, PendingState> pendingStates = new HashMap<Order, PendingState>();

	private boolean locked = false;
	private boolean hasParent = false;
	/**
	 * Lots at construction; hasFills treats any later difference from lots as evidence of a fill.
	 */
	private int initialLots;

	private Map<BEPLegSpec, Integer> legVolumes;

	/**
	 * Sticky: once hasFills finds a fill this stays true and the legs are not scanned again.
	 */
	private boolean hasFillsCache = false;
	private Date createdTime;

	public static enum PENDING_TYPE {
		NEW, AMEND, CANCEL
	}

	public BEPOrder(ConfigurableStrategy strategy, OrderSpecification spec, Map<BEPLegSpec, Integer> legVolumes, Order parent,
			ClientBEPOrderManager orderManager, Session session) {
		this.strategy = strategy;
		this.spec = spec;

		this.orderManager = orderManager;
		// Display id is the tradable's short name plus the counter, e.g. short name ABC with the
		// counter at 2 gives "ABC 3".
		String id = spec.getTradable().getShortDisplayName() + " " + ++maxIndex;
		// The first record is added while no head exists, so no events fire. The session parameter
		// supplies the fallback user because the field is assigned later, and hasAllTraderAccounts
		// needs strategy, which is why strategy is set first.
		addOrderInfo(new com.peltalor.core.bep.OrderInfo(spec, id, (spec.getUser()==null ? session.getVersion() : spec.getUser()), !hasAllTraderAccounts()));
		this.strategy.setSpec(this);
		setSpec(spec);
		initialLots = spec.getLots();
		// Copied into a new map so later changes to the caller's map do not alter this order's leg
		// volumes.
		this.legVolumes = new HashMap<BEPLegSpec, Integer>(legVolumes);
		if (parent != null) {
			this.parent = parent;
			hasParent = true;
		}
		this.session = session;
		createdTime = new Date();
	}

	public OrderSpecification getSpec() {
		return spec;
	}

	/**
	 * Replaces the spec and resets every cached field from it, discarding any account or reference
	 * taken from leg events.
	 */
	public void setSpec(OrderSpecification spec) {
		this.spec = spec;
		lots = spec.getLots();
		price = spec.getPrice();
		traderAccount = spec.getTraderAccount();
		reference = spec.getReference();
		bigReference = spec.getBigReference();
	}

	/**
	 * Returns the lots from the current spec, which can differ from the head record's lots.
	 */
	public int getLots2() {
		return lots;
	}

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}

	public AbstractTradable2 getTraderAccount2() {
		return traderAccount;
	}

	public void setTraderAccount(AbstractTradable2 traderAccount) {
		this.traderAccount = traderAccount;
	}

	public String getReference() {
		return reference;
	}

	private void setReference(String reference) {
		this.reference = reference;
	}

	private void setBigReference(String bigReference) {
		this.bigReference = bigReference;
	}

	/**
	 * Always fires change events; only updateOrderInfo can be asked not to.
	 */
	void addOrderInfo(com.peltalor.core.bep.OrderInfo orderInfo) {
		updateOrderInfo(orderInfo, true);
	}

	/**
	 * Called when an incoming record is over-filled or in state 23 while an amend is pending. It
	 * edits that record before it is stored: lots become the filled lots and, if not completed,
	 * the state becomes 10. Unless the spec already matches, the spec is rebuilt with lots equal
	 * to the fill and an amend to that size is queued. Example: spec 10 lots, amend pending,
	 * record arrives with 7 filled on 5 lots, so the record shows 7 lots and the order is amended
	 * to 7.
	 */
	private void retryAmendAfterFill(final com.peltalor.core.bep.OrderInfo orderInfo) {
		if (pendingAmend != null) {
			orderInfo.setReason("Amendment failed due to fill");
			orderInfo.setLots(orderInfo.getFilledLots());
			if (!orderInfo.isCompleted()) {
				orderInfo.setOrderState(10);
				// The spec already asks for exactly the filled lots, so no further amend is
				// needed; the record still carries state 10.
				if (spec.getLots() == orderInfo.getFilledLots()) {
					return;
				}
				OrderSpecification newSpec = new OrderSpecification(spec.getSide(), spec.getTradable(), spec.getTraderAccount(),
						spec.getOrderType(), spec.getPrice(), spec.getPrice2(), orderInfo.getFilledLots(), false, spec.getOpenClose(),
						null, spec.getReference());
				setSpec(newSpec);
				// Queued on the Swing event thread so the amend runs after the current update has
				// stored its record.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							orderManager.amend(BEPOrder.this, new OrderAmendment(orderInfo.getFilledLots()));
							logger.info("amending out of error " + orderInfo.getFilledLots());
						} catch (OrderException e) {
							audit("Lot Amend", "Failed to amend out of error state");
						}
					}
				});
			}
		}
	}

	/**
	 * Applies a new record in a fixed order: over-fill handling, clearing a finished amend,
	 * dropping a record equal to the head, then storing and firing events. The retry and the
	 * pendingAmend check run even when the record is later dropped as a duplicate. Events fire
	 * only when a previous head exists and fireChanges is true.
	 */
	void updateOrderInfo(com.peltalor.core.bep.OrderInfo orderInfo, boolean fireChanges) {
		if (orderInfo.getOrderState() == 23 || orderInfo.getFilledLots() > orderInfo.getLots()) {
			retryAmendAfterFill(orderInfo);
		}
		// Set before the record is added, so the amend stays pending until a record reports it is
		// no longer pending.
		if (pendingAmend != null && !orderInfo.isPending()) {
			pendingAmend = null;
		}
		OrderInfo oldInfo = getOrderInfo();
		if (oldInfo != null) {
			if (oldInfo.equals(orderInfo)) {
				return;
			}
		}
		orderInfo.freeze();
		// Inserted at index 0 so it becomes the head that getOrderInfo returns.
		orderInfos.add(0, orderInfo);
		if (oldInfo != null && fireChanges) {
			if (oldInfo.getOrderState() != orderInfo.getOrderState()) {
				firePropertyChange("state", oldInfo.getOrderState(), orderInfo.getOrderState());
			}
			if (oldInfo.getLots() != orderInfo.getLots()) {
				firePropertyChange("lots", oldInfo.getLots(), orderInfo.getLots());
			}
			if (oldInfo.getFilledLots() != orderInfo.getFilledLots()) {
				firePropertyChange("filledLots", oldInfo.getFilledLots(), orderInfo.getFilledLots());
			}
			if (!oldInfo.equals(orderInfo)) {
				firePropertyChange("orderInfo", oldInfo, orderInfo);
			}
			if (oldInfo.getTraderAccount() == null ? orderInfo.getTraderAccount() != null
					: !oldInfo.getTraderAccount().equals(orderInfo.getTraderAccount())) {
				firePropertyChange("traderAccount", oldInfo.getTraderAccount(), orderInfo.getTraderAccount());
			}
			// Assumes every record has a non-null time.
			if (!(oldInfo.getTime().equals(orderInfo.getTime()))) {
				firePropertyChange("times", oldInfo.getTime(), orderInfo.getTime());
			}
			// A change to a null price fires no "prices" event.
			if (orderInfo.getPrice() != null && (oldInfo.getPrice() == null || !oldInfo.getPrice().equals(orderInfo.getPrice()))) {
				firePropertyChange("prices", oldInfo.getPrice(), orderInfo.getPrice());
			}
		}
	}

	public boolean isSingleLeg() {
		return false;
	}

	public boolean hasParent() {
		return hasParent;
	}

	public char getSeparator() {
		return '\0';
	}

	public boolean isMultiLeg() {
		return true;
	}

	/**
	 * Falls back to the creation time until a leg exists.
	 */
	public Date getTime() {
		if (subOrders.size() == 0) {
			return createdTime;
		}
		return subOrders.get(0).getTime();
	}

	public ListModel getSubOrderFillModel() {
		return getSubOrderFills();
	}

	public boolean isDisplayOnly() {
		return false;
	}

	public boolean isSuspended() {
		return false;
	}

	public boolean isCompound() {
		return true;
	}

	public ListModel getOrderInfos() {
		return orderInfos;
	}

	public Order2 getOrderType() {
		return spec.getOrderType();
	}

	public Side getSide() {
		return spec.getSide();
	}

	public Tradable getTradable() {
		return strategy;
	}

	public OrderInfo getOrderInfo() {
		return getFirstOrderInfo();
	}

	public int getSubObjectCount() {
		return subOrders.size();
	}

	/**
	 * Returns the live leg list itself, so changes made through it change this order's legs.
	 */
	public AbstractList getSubObjects() {
		return getSubOrders();
	}

	public ArrayList<Order> getSubOrders() {
		return subOrders;
	}

	public Order getParent() {
		return parent;
	}

	/**
	 * Null only before the first record; the constructor adds one, so it is non-null afterwards.
	 */
	private com.peltalor.core.bep.OrderInfo getFirstOrderInfo() {
		if (orderInfos.getSize() > 0) {
			return (com.peltalor.core.bep.OrderInfo) orderInfos.getElementAt(0);
		} else {
			return null;
		}
	}

	/**
	 * Fills from all legs, appended in the order each leg reports them.
	 */
	DefaultListModel subOrderFills = new DefaultListModel();

	public ListModel getSubOrderFills() {
		return subOrderFills;
	}

	/**
	 * Registers a listener for the leg's property changes and another that copies each new fill
	 * from the leg's fill model into subOrderFills.
	 */
	void addSubOrder(final Order order) {
		subOrders.add(order);
		order.addPropertyChangeListener(new SubOrderListener(order));
		order.getSubOrderFills().addListDataListener(new ListDataListener() {

			public void intervalAdded(ListDataEvent e) {
				// The added interval is inclusive at both ends; e.g. indices 3 to 4 copy two fills
				// and the audit line reports 2 fill(s).
				int start = e.getIndex0();
				int end = e.getIndex1();
				List<Fill> newFills = new ArrayList<Fill>();
				for (int i = start; i <= end; i++) {
					Fill fill = (Fill) order.getSubOrderFills().getElementAt(i);
					newFills.add(fill);
					subOrderFills.addElement(fill);
				}
				StringBuilder sb = new StringBuilder();
				for (Fill fill : newFills) {
					sb.append(fill.getTradable().getExchangeCode()).append(" - lots: ").append(fill.getLots()).append(" ");
				}
				audit("Filled Lots", "received: " + (1 + end - start) + " fill(s): " + sb.toString());
			}

			// Removals and content changes in a leg's fills are ignored, so subOrderFills only
			// grows.
			public void intervalRemoved(ListDataEvent e) {
			}

			public void contentsChanged(ListDataEvent e) {
			}
		});

		firePropertyChange("subObjects", null, null);
	}

	/**
	 * beforeState is taken by refresh before the order manager runs; the computed state is stored
	 * only if the legs still match it afterwards.
	 */
	private void rebalance(Map<Order, OrderInfoSnapshot> beforeState) {

		boolean allCompleted = true;
		boolean hasFilled = false;
		boolean hasRejected = false;

		// With no legs, allCompleted stays true and both flags stay false.
		for (Order order : subOrders) {

			OrderInfo orderInfo = order.getOrderInfo();
			int state = orderInfo.getOrderState();
			allCompleted &= orderInfo.isCompleted();
			// A leg counts as filled in state 8 or 6, or in state 24 when it has filled lots.
			hasFilled |= (state == 8 || state == 6);
			hasFilled |= state == 24 && orderInfo.getFilledLots() > 0;
			hasRejected |= state == 4;
		}

		audit("Rebalance", "lots: " + getOrderInfo().getLots() + ", filled: " + getOrderInfo().getFilledLots() + ", compl?  "
				+ allCompleted + ", 1 Rej?  " + hasRejected + ", 1 Fill? " + hasFilled);

		com.peltalor.core.bep.OrderInfo oldOI = getFirstOrderInfo();
		// Starts from a copy of the head so only the state differs unless the copy changes other
		// fields.
		com.peltalor.core.bep.OrderInfo newOI = new com.peltalor.core.bep.OrderInfo(oldOI, !hasAllTraderAccounts());

		if (allCompleted) {

			// Compares this order's own filled and total lots. Checks run in this order:
			// over-filled gives 23, exactly filled 8, then any filled leg 6, any rejected leg 4,
			// otherwise 5. Example: 10 lots with 4 filled and one leg in state 6 gives 6.
			if (getOrderInfo().getFilledLots() > getOrderInfo().getLots()) {
				newOI.setOrderState(23);
			} else if (getOrderInfo().getFilledLots() == getOrderInfo().getLots()) {
				newOI.setOrderState(8);
			} else if (hasFilled) {
				newOI.setOrderState(6);
			} else if (hasRejected) {
				newOI.setOrderState(4);
			} else {
				newOI.setOrderState(5);
			}

		} else {

			// Some leg is still working, so the state comes from fills and amendments instead.
			newOI.setOrderState(calculateState());

		}

		if (!oldOI.equals(newOI)) {
			// only apply the new state if no sub-order changed while it was being calculated
			Map<Order, OrderInfoSnapshot> afterSnapshot = takeSnapshot(this);
			// Map equality compares each leg's snapshot through OrderInfoSnapshot.equals, so any
			// change in a leg's state, lots or fills since refresh began discards the new state.
			if (afterSnapshot.equals(beforeState)) {
				addOrderInfo(newOI);
				audit("Order State", "new order state: " + newOI.getStateDescription());
			} else {
				audit("Order State", "Order state not calculated - suborder state change during calculation");
			}
		}

		// A rejected leg cancels the whole order even when the new state was discarded; a failure
		// is audited and logged, not thrown.
		if (hasRejected) {
			try {
				cancelAll();
			} catch (Throwable t) {
				audit("Order State", "cancel all failed: " + t.getMessage());
				logger.error("Error cancelling BestX " + getOrderInfo().getShortId(), t);
			}
		}

	}

	/**
	 * A null account, or the same account as the head's, only writes an audit line; a new one is
	 * stored both in a new record and in the cached field.
	 */
	private void updateAccount(AbstractTradable2 traderAccount) {
		com.peltalor.core.bep.OrderInfo oldOI = getFirstOrderInfo();

		if (traderAccount != null && !traderAccount.equals(oldOI.getTraderAccount())) {
			com.peltalor.core.bep.OrderInfo newOI = new com.peltalor.core.bep.OrderInfo(oldOI, !hasAllTraderAccounts());
			newOI.setTraderAccount(traderAccount);
			setTraderAccount(traderAccount);
			addOrderInfo(newOI);
			audit("Update Account", "new orderInfo.lots " + newOI.getLots());
		} else {
			audit("Update Account", "old orderInfo.lots " + oldOI.getLots());
		}

	}

	/**
	 * Null or unchanged references are ignored; a new one is stored in a new record and in the
	 * cached field.
	 */
	private void updateReference(String reference) {
		com.peltalor.core.bep.OrderInfo oldOI = getFirstOrderInfo();

		if (reference != null && !reference.equals(oldOI.getReference())) {
			com.peltalor.core.bep.OrderInfo newOI = new com.peltalor.core.bep.OrderInfo(oldOI, !hasAllTraderAccounts());
			newOI.setReference(reference);
			setReference(reference);
			addOrderInfo(newOI);

		}
	}

	private void updateBigReference(String reference) {
		com.peltalor.core.bep.OrderInfo oldOI = getFirstOrderInfo();

		if (reference != null && !reference.equals(oldOI.getBigReference())) {
			com.peltalor.core.bep.OrderInfo newOI = new com.peltalor.core.bep.OrderInfo(oldOI, !hasAllTraderAccounts());
			newOI.setBigReference(reference);
			setBigReference(reference);
			addOrderInfo(newOI);

		}
	}

	/**
	 * Converts a leg's price into this order's price. Example: leg price 100.0 with ratio 0.5
	 * passes 50.0 to the strategy's price calculator with this order's lots, rounded down for a
	 * buy and up for a sell. A new record is added only when that price differs from the head's or
	 * the head has no price.
	 */
	private void updatePrice(Order subOrder, Price leggedInPrice) {

		if (subOrder == null || leggedInPrice == null) {
			return;
		}
		double ratio = getPriceRatio(subOrder);
		if (ratio < 0.0) {
			logger.error(" Couldn't find price ratio for order " + subOrder.getOrderInfo().getShortId());
			return;
		}
		double priceToCalculate = leggedInPrice.doubleValue() * ratio;
		RoundingMode roundingMode = getSide().equals(Side.BUY) ? RoundingMode.ROUND_DOWN : RoundingMode.ROUND_UP;
		Price newPrice = strategy.getPriceCalculator().calculatePrice(priceToCalculate, getOrderInfo().getLots(), roundingMode);
		com.peltalor.core.bep.OrderInfo oldOrderInfo = getFirstOrderInfo();

		if (oldOrderInfo == null || oldOrderInfo.getPrice() == null || !newPrice.equals(oldOrderInfo.getPrice())) {
			com.peltalor.core.bep.OrderInfo newOrderInfo = new com.peltalor.core.bep.OrderInfo(oldOrderInfo, !hasAllTraderAccounts());
			newOrderInfo.setPrice(newPrice);
			addOrderInfo(newOrderInfo);
		}
	}

	/**
	 * Uses the first leg spec whose tradable equals the sub-order's tradable; -1.0 means none
	 * matched, which callers check for.
	 */
	public double getPriceRatio(Order subOrder) {
		double ratio = -1.0;
		for (BEPLegSpec legSpec : strategy.flush().getLegsSpec()) {
			if (legSpec.getTradable().equals(subOrder.getTradable())) {
				ratio = legSpec.getPriceRatio();
				break;
			}
		}
		return ratio;
	}

	/**
	 * Called by rebalance only while some leg is still working. Filled lots are compared with the
	 * spec's lots. Example: spec 10 lots, 3 filled and no amending leg gives 7; none filled gives
	 * 3; 10 filled gives 23.
	 */
	private int calculateState() {

		int filledLots = getOrderInfo().getFilledLots();
		int specLots = spec.getLots();
		boolean hasAmendLeg = hasAmendingLeg();

		if (filledLots >= specLots) {
			return 23;
		} else if (hasAmendLeg) {
			return 10;
		} else if (filledLots > 0) {
			return 7;
		} else {
			return 3;
		}
	}

	/**
	 * True only while an amend is pending and at least one leg is in state 10.
	 */
	private boolean hasAmendingLeg() {
		if (pendingAmend == null) {
			return false;
		}
		for (Order order : subOrders) {
			if (order.getOrderInfo().getOrderState() == 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cancels the whole order through the manager with a fresh MiFID2Record.
	 */
	private void cancelAll() throws OrderException {
		orderManager.cancel(this, new MiFID2Record());
	}

	/**
	 * Handles an amend request on a single leg. Lots of -1 mean unchanged; any other value is
	 * refused with a warning. A new price is scaled by the leg's price ratio and rounded according
	 * to the leg's side, then submitted as an amend of this whole order, not of the leg.
	 */
	public void amend(Order legOrder, OrderAmendment amendment) throws OrderException {
		OrderAmendment amendToSubmit = null;
		if (amendment.getLots() != -1) {
			logger.warn("Cannot amend lots of BestX legs " + legOrder.getOrderInfo().getShortId());
			return;
		}
		if (amendment.getPrice() != null) {
			// we will need to calculate price for a leg
			double ratio = getPriceRatio(legOrder);
			if (ratio < 0.0) {
				logger.error("Order amendment failed. Couldn't find price ratio for order " + legOrder.getOrderInfo().getShortId());
				return;
			}
			double priceToCalculate = amendment.getPrice().doubleValue() * ratio;
			Price newPrice = strategy.getPriceCalculator().calculatePrice(priceToCalculate, 0, legOrder.getSide().equals(Side.BUY));
			logger.debug("BestX price of " + getOrderInfo().getShortId() + " need to amend to " + newPrice.doubleValue());
			// Rebuilt from the amendment's account, open/close and reference around the computed
			// price.
			amendToSubmit = new OrderAmendment(amendment.getTraderAccount(), newPrice, null, amendment.getLots(), amendment.getOpenClose(), null, amendment.getReference());
		}
		if (amendToSubmit == null) {
			amendToSubmit = amendment;
		}
		orderManager.amend(this, amendToSubmit);
	}

	/**
	 * Checks the parent of the given order: if it is an OrderAmender the event goes to it with
	 * this order as the source, otherwise this order is cancelled with the given record.
	 */
	public void handleEvent(Order order, MiFID2Record mifid2) throws OrderException {
		if (order.getParent() instanceof OrderAmender) {
			((OrderAmender) order.getParent()).handleEvent(this, mifid2);
		} else {
			orderManager.cancel(this, mifid2);
		}
	}

	/**
	 * Cancelling a leg sends this whole order to market through the manager; the leg is not passed
	 * on.
	 */
	public void cancel(Order legOrder) throws OrderException {
		orderManager.gotoMarket(this);
	}

	/**
	 * Reacts to one leg's property changes by looking up a handler by property name. The instance
	 * initializer fills the table when the listener is built.
	 */
	class SubOrderListener implements PropertyChangeListener {
		Order order;

		public SubOrderListener(Order order) {
			this.order = order;
		}

		private Map<String, PropertyChangeListener> updaters = new HashMap<String, PropertyChangeListener>();
		{
			updaters.put("state", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					refresh();
				}
			});
			updaters.put("filledLots", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					refresh();
				}
			});
			// The "patsID" and "times" handlers do nothing, so these events have no effect.
			updaters.put("patsID", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {

				}
			});
			updaters.put("fills", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					refresh();
				}
			});
			updaters.put("traderAccount", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateAccount((AbstractTradable2) evt.getNewValue());
				}
			});
			updaters.put("times", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
				}
			});
			// Applies reference, big reference, account and price from the leg's new record, each
			// of which may add its own record and fire events, then refreshes the aggregate state.
			updaters.put("orderInfo", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!(evt.getNewValue() instanceof OrderInfo)) {
						return;
					}
					OrderInfo orderInfo = (OrderInfo) evt.getNewValue();
					updateReference(orderInfo.getReference());
					updateBigReference(orderInfo.getBigReference());
					updateAccount(orderInfo.getTraderAccount());
					updatePrice((Order) evt.getSource(), orderInfo.getPrice());
					refresh();
				}
			});
			updaters.put("user_reference", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateReference((String) evt.getNewValue());
				}
			});
			updaters.put("big_user_reference", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateBigReference((String) evt.getNewValue());
				}
			});
			updaters.put("prices", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updatePrice((Order) evt.getSource(), (Price) evt.getNewValue());
				}
			});
			updaters.put("checked", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					audit("Event Dispatch", evt.getPropertyName());
				}
			});
			updaters.put("amendable_fields", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					audit("Event Dispatch", evt.getPropertyName());
				}
			});
			// Passes the leg's expiry status on to this order.
			updaters.put("ExpiryStatus", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					Object value = evt.getNewValue();
					if (value instanceof ExpiryStatus) {
						setExpiryStatus((ExpiryStatus) value);
					}
				}
			});

		}

		/**
		 * Property names missing from the table are ignored.
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			PropertyChangeListener l = updaters.get(evt.getPropertyName());
			if (l != null) {
				l.propertyChange(evt);
			}
		}
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * If the head record is locally inactive a copy in state 16 is added. Otherwise the unchanged
	 * head is passed back, and updateOrderInfo drops it when it equals the head.
	 */
	public void lock() {
		locked = true;
		com.peltalor.core.bep.OrderInfo oi = getFirstOrderInfo();
		if (oi.isLocalInactive()) {
			oi = new com.peltalor.core.bep.OrderInfo(oi, !hasAllTraderAccounts());
			oi.setOrderState(16);
		}
		addOrderInfo(oi);
	}

	private void refresh() {
		// Snapshot is taken before the manager call so rebalance can tell whether the legs changed
		// while processing ran.
		Map<Order, OrderInfoSnapshot> snapshot = takeSnapshot(this);
		// Order type 10013 is processed by the manager; any other type only has its fills updated.
		if (getOrderType().getOrderTypeId() == 10013) {
			orderManager.processOrder(this);
		} else {
			orderManager.updateFills(this);
		}
		rebalance(snapshot);
		// A completed order stops listening to its tradables.
		if (getOrderInfo().isCompleted()) {
			releaseTradables();
		}
	}

	/**
	 * Ignores a tradable that is already registered, so each one gets this order as listener at
	 * most once.
	 */
	public void addTradable(Tradable tradable) {
		if (!tradables.contains(tradable)) {
			tradables.add(tradable);
			tradable.addStateListener(this);
		}
	}

	public void removeTradable(Tradable tradable) {
		if (tradables.contains(tradable)) {
			tradables.remove(tradable);
			tradable.removeStateListener(this);
		}
	}

	public void releaseTradables() {
		if (tradables.size() == 0) {
			return;
		}
		for (Tradable tradable : tradables) {
			tradable.removeStateListener(this);
		}
		tradables.clear();
	}

	/**
	 * For a sell, a bid-side change triggers processing when the best bid reaches the order price;
	 * for a buy, an offer-side change triggers it when the best offer falls to the price. Example:
	 * sell at 100 and the bid moves to 100.5, so processOrder runs. The price used is the cached
	 * spec price, not the head record's.
	 */
	public void priceChange(PriceEvent evt) {
		long changes = evt.getChanges();
		// change masks checked for the bid and the offer side
		long bidChange = 5L;
		long offerChange = 10L;
		if ((changes & bidChange) != 0 && getSide().equals(Side.SELL)) {
			Price bidPrice = evt.getTradable().getBookEntry(0, true);
			if (bidPrice != null && bidPrice.doubleValue() >= price.doubleValue()) {
				audit("Price Event", "Posting bid price change event. " + evt.getTradable() + " - " + bidPrice);
				orderManager.processOrder(this);
			}

		} else if ((changes & offerChange) != 0 && getSide().equals(Side.BUY)) {
			Price offerPrice = evt.getTradable().getBookEntry(1, true);
			if (offerPrice != null && offerPrice.doubleValue() <= price.doubleValue()) {
				audit("Price Event", "Posting offer price change event. " + evt.getTradable() + " - " + offerPrice);
				orderManager.processOrder(this);
			}
		}
	}

	public Map<BEPLegSpec, Integer> getLegVolumes() {
		return legVolumes;
	}

	/**
	 * Scans the legs only until the cache is set. A leg has fills if it has filled lots or is in
	 * state 8, 7 or 6, or in 24 with filled lots. Lots changed since construction also count.
	 */
	boolean hasFills() {
		if (!hasFillsCache) {
			for (Order order : subOrders) {
				OrderInfo orderInfo = order.getOrderInfo();
				if (orderInfo.getFilledLots() > 0) {
					hasFillsCache = true;
					break;
				}
				int state = orderInfo.getOrderState();

				if (state == 8 || state == 7 || state == 6
						|| (state == 24 && orderInfo.getFilledLots() > 0)) {
					hasFillsCache = true;
					break;
				}
			}

			if (initialLots != lots) {
				hasFillsCache = true;
			}
		}
		return hasFillsCache;
	}

	/**
	 * Replaces any tracking already held for the same order.
	 */
	public void addPending(Order order, PENDING_TYPE type) {
		pendingStates.put(order, new PendingState(type));
	}

	/**
	 * Feeds each tracked leg's current state to its PendingState. The map is cleared only when
	 * none is still pending; otherwise every entry, finished or not, is kept and true is returned.
	 */
	public boolean hasPendingOrders() {
		boolean hasPending = false;
		for (Order order : pendingStates.keySet()) {
			PendingState pState = pendingStates.get(order);
			pState.setState(order.getOrderInfo().getOrderState());
			if (pState.isPending()) {
				hasPending = true;
			}
		}
		if (!hasPending) {
			pendingStates.clear();
		}
		return pendingStates.size() > 0;
	}

	/**
	 * Tracks one request in two steps: state stays -1 until the expected state is first seen, then
	 * pending ends once the leg leaves it. NEW records the first state other than 2, then ends on
	 * any state other than 1 or 2; AMEND waits for 10 and CANCEL for 9. A completed state ends
	 * pending in every case, and once false it stays false. Example: an AMEND that sees 10, 10,
	 * then another state is no longer pending.
	 */
	class PendingState {
		PENDING_TYPE type;
		int state = -1;
		boolean pending = true;

		public PendingState(PENDING_TYPE type) {
			this.type = type;
		}

		public void setState(int state) {
			if (!pending) {
				return;
			}
			switch (type) {
				case NEW:
					if (this.state < 0) {
						if (state != 2) {
							this.state = state;
						}
					} else {
						if (state != 1 && state != 2) {
							pending = false;
						}
					}
					break;
				case AMEND:
					if (this.state < 0) {
						if (state == 10) {
							this.state = state;
						}
					} else {
						if (state != 10) {
							pending = false;
						}
					}
					break;
				case CANCEL:
					if (this.state < 0) {
						if (state == 9) {
							this.state = state;
						}
					} else {
						if (state != 9) {
							pending = false;
						}
					}
					break;
			}
			if (pending && OrderInfo.isCompleted(state)) {
				pending = false;
			}
		}

		public boolean isPending() {
			return pending;
		}

	}

	/**
	 * Builds the new spec from the head record, taking each amended field only when set: a null
	 * price or reference, or -1 lots or open/close, keeps the current value. pendingAmend is set
	 * before the new record is added so that record's pending check can clear it, and the spec is
	 * replaced last.
	 */
	public void amend(OrderAmendment amendment) {
		OrderInfo oldOrderInfo = getOrderInfo();
		OrderSpecification newSpec = new OrderSpecification(getSide(), strategy, oldOrderInfo.getTraderAccount(), getOrderType(),
				amendment.getPrice() == null ? oldOrderInfo.getPrice() : amendment.getPrice(), oldOrderInfo.getPrice2(),
				amendment.getLots() == -1 ? oldOrderInfo.getLots() : amendment.getLots(), oldOrderInfo.isLocalInactive(),
				amendment.getOpenClose() == -1 ? oldOrderInfo.getOpenClose() : amendment.getOpenClose(), oldOrderInfo.getGTD(),
				amendment.getReference() == null ? oldOrderInfo.getReference() : amendment.getReference());
		pendingAmend = amendment;
		addOrderInfo(new com.peltalor.core.bep.OrderInfo((com.peltalor.core.bep.OrderInfo) getOrderInfo(), amendment, !hasAllTraderAccounts()));
		setSpec(newSpec);
	}

	public boolean isAmending() {
		return pendingAmend != null;
	}

	/**
	 * True when every leg spec has a trader account, including when there are no legs; the negated
	 * result is passed to each new record.
	 */
	public boolean hasAllTraderAccounts() {
		int sizeOfAcccounts = 0;

		for (BEPLegSpec legSpec : strategy.flush().getLegsSpec()) {
			if (legSpec.getTraderAccount() != null) {
				sizeOfAcccounts += 1;
			}
		}
		return sizeOfAcccounts == strategy.flush().getLegsSpec().size();
	}

	@Override
	public void setZombie(Zombie zombie) {
		this.zombie = zombie;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return expiryStatus;
	}

	@Override
	public void setExpiryStatus(ExpiryStatus status) {
		ExpiryStatus oldStatus = this.expiryStatus;
		this.expiryStatus = status;

		if (this.expiryStatus == ExpiryStatus.EXPIRED) {
			session.addExpiryListener(this);
		}

		super.firePropertyChange("ExpiryStatus", oldStatus, this.expiryStatus);
	}

	@Override
	public void removeExpired() {
		Tradable tradable = getTradable();
		OrderInfo orderInfo = getOrderInfo();
		if (tradable != null && orderInfo != null) {
			AbstractTradable2 account = getOrderInfo().getTraderAccount();
			if (account != null) {
				AbstractTraderPosition position = (AbstractTraderPosition) tradable.getBookView(account);
				position.removeOrder(this);
			}
		}
		session.getOrderManager().remove(this);
		super.removeAllPropertyChangeListeners();
	}

	@Override
	public String toString() {
		com.peltalor.core.bep.OrderInfo orderInfo = getFirstOrderInfo();
		return orderInfo != null ? orderInfo.getPATSId() : super.toString();
	}

	/**
	 * State, lots and filled lots of one leg; rebalance relies on its equals to detect leg changes
	 * between two snapshots.
	 */
	public static class OrderInfoSnapshot {
		int state;
		int lots;
		int fills;

		public OrderInfoSnapshot(int state, int lots, int fills) {
			this.state = state;
			this.lots = lots;
			this.fills = fills;
		}

		public boolean equals(Object o) {
			if (o instanceof OrderInfoSnapshot) {
				OrderInfoSnapshot other = (OrderInfoSnapshot) o;
				return state == other.getState() && lots == other.getLots() && fills == other.getFills();
			}
			return false;
		}

		public int getState() {
			return state;
		}

		public int getLots() {
			return lots;
		}

		public int getFills() {
			return fills;
		}

	}

	/**
	 * Keyed by leg, so snapshots from two moments can be compared leg by leg.
	 */
	public static Map<Order, OrderInfoSnapshot> takeSnapshot(BEPOrder thumbOrder) {
		List<Order> subOrders = thumbOrder.getSubOrders();
		Map<Order, OrderInfoSnapshot> oiMap = new HashMap<Order, OrderInfoSnapshot>(subOrders.size());
		for (Order order : subOrders) {
			OrderInfo orderinfo = order.getOrderInfo();
			OrderInfoSnapshot snapshot = new OrderInfoSnapshot(orderinfo.getOrderState(), orderinfo.getLots(),
					orderinfo.getFilledLots());
			oiMap.put(order, snapshot);
		}
		return oiMap;
	}

	/**
	 * Different sizes or a leg whose snapshot is missing or differs give false; two empty maps
	 * give true.
	 */
	public static boolean snapshotsEqual(Map<Order, OrderInfoSnapshot> snapshot1, Map<Order, OrderInfoSnapshot> snapshot2) {
		if (snapshot1.size() != snapshot2.size()) {
			return false;
		}
		if (snapshot1.size() == 0) {
			return true;
		}
		for (Order order : snapshot1.keySet()) {
			OrderInfoSnapshot oi1 = snapshot1.get(order);
			OrderInfoSnapshot oi2 = snapshot2.get(order);
			if (!oi1.equals(oi2)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Audit lines are keyed by the head record's PATS id, so a head record must exist.
	 */
	private void audit(String action, String message) {
		AuditLog.logFields(getOrderInfo().getPATSId(), action, message);
	}

	/**
	 * Head record first, then each leg's record on its own tab-indented line.
	 */
	public String describeOrders() {
		StringBuilder sb = new StringBuilder();
		sb.append(getFirstOrderInfo().toString()).append("\n");
		for (Order order : subOrders) {
			sb.append("\t").append(order.getOrderInfo().toString()).append("\n");
		}
		return sb.toString();
	}
}
