/*
 * Runs two linked order legs as one compound order, with a MergedOrder standing in as the combined
 * OrderInfo. The constructor builds and registers the second leg from the first leg's opposite
 * specification. The first spec's held flag picks the mode. In split-volume mode the second leg is
 * sent at once, and fills rebalance the remaining lots across both legs by amending, cancelling or
 * reissuing them. In synthetic mode the object watches the second leg's tradable; a price trigger
 * cancels the first leg, and the second leg is then converted and sent. Both modes receive leg
 * events through propertyChange.
 */
package com.peltalor.api.japi;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderException;
import com.peltalor.api.IcebergAttributes;
import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.PriceFormat;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.Side;
import com.peltalor.api.common.AbstractOrder;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.stas.StasOrderInfo;
import com.peltalor.stas.OrderEntryMessage;
import com.peltalor.util.Guid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Listens on its own legs for property changes and, in synthetic mode, on the second leg's
 * tradable for price changes.
 */
public class OCOOrder extends AbstractOrder implements
		PriceChangeListener, ExpiryDelegate,PropertyChangeListener {

	/**
	 * Values for setMode; SYNTHETIC attaches the tradable state listener and any other value
	 * detaches it.
	 */
	public final static int SPLIT_VOLUME = 0;
	public final static int SYNTHETIC = 1;
	public final static int NON_SPLIT_VOLUME = 2;
	/**
	 * Starts as SPLIT_VOLUME, so the constructor's setMode(SPLIT_VOLUME) changes nothing, because
	 * setMode only acts when the mode differs.
	 */
	private int mode = OCOOrder.SPLIT_VOLUME;
	
	/**
	 * The event isChanged compares against; it is replaced by every event that has both old and
	 * new values.
	 */
	private PropertyChangeEvent lastEvent;
	/**
	 * Written only by hasReason, as the sum of both legs' lots.
	 */
	private int balance;
	/**
	 * Recomputed by updateFromSubOrders as the filled lots summed over all JOrder children,
	 * replaced legs included; exceedsFilled and the remaining-lot sums read it.
	 */
	private int filledTotal;
	private String ocoOrderId;
	private JSession session;
	private Guid guid;
	/**
	 * Created on the first registerOrder call, in registration order: index 0 is the first leg and
	 * index 1 the second leg. Reissued legs are appended after them.
	 */
	private AbstractList<Order> subObjects;
	private Side side;
	private Date createdAt;
	/**
	 * Serves as this order's OrderInfo; applyAmendment replaces it when amending the compound
	 * order itself.
	 */
	private MergedOrder mergedOrder;
	private ExpiryStatus expiryStatus;
	public Zombie zombie;

	/**
	 * getOrderType and getOrderType2 both return this instance.
	 */
	private OcoOrderType orderType2 = new OcoOrderType();
	/**
	 * Taken from session in the constructor body, once session has been assigned.
	 */
	private JOrderManager orderManager;
	/**
	 * Entry message for the second leg, built in the constructor; applyAmendment and
	 * convertToMarket modify it before it is sent.
	 */
	private OrderEntryMessage orderEntry;
	
	private Tradable tradable;
	private Tradable otherTradable;
	
	private String secondOrderId;
	
	/**
	 * Set once priceChange has requested the first leg's cancel. It lets handleLegChange call
	 * convertToMarket and stops updateFromLegs from treating that cancel as the end of the order.
	 */
	private boolean cancelPending = false;
	private AbstractTraderPosition traderPosition;
	
	private static final Logger logger = Logger.getLogger(OCOOrder.class);
	/**
	 * Volume at the second tradable's TOTAL_PRICE level, or 0 if that level is absent; the first
	 * trigger in priceChange fires only after this value moves.
	 */
	private int priceMark;
	private boolean splitVolume  = false;
	private boolean closed;
	/**
	 * When held, this is both legs' lots combined (5 and 3 give 8); otherwise it is the first
	 * leg's lots only.
	 */
	private int totalLots;
	private PriceFormat priceFormatter;
	
	/**
	 * order1 must already exist, while the second leg is created here under order2Id. An exception
	 * anywhere in the body is logged and swallowed, so any fields not yet assigned keep their
	 * defaults.
	 */
	public OCOOrder(JSession session, OrderSpecification order1Specification,
			String ocoOrderId, Order order1, String order2Id) {

		super(session);
		this.session = session;
		// Must be set before the try block, because buildStasOrder and registerOrder below use the
		// order manager.
		this.orderManager = session.getOrderManager();
		try {

			this.ocoOrderId = ocoOrderId;
			OrderSpecification secondSpec = order1Specification.getOcoOppOrderSpecification();

			// Forcing the id keeps the built message and the JOrder created below under the same
			// id.
			secondSpec.setEnforcedOrderId(order2Id);
			orderEntry = orderManager.buildStasOrder(secondSpec, order2Id);
			
			// A real-synthetic second leg goes out with no user flag; any other type gets the flag
			// from getStasOrderType(0).
			if (secondSpec.getOrderType().isRealSynthetic()) {
				orderEntry.setApiUserFlagged(null);
			} else {
				orderEntry.setApiUserFlagged(StasOrderInfo.StasOrderType.getStasOrderType(0));
			}
			Order secondOrder = new JOrder(session, secondSpec, order2Id);
			splitVolume = order1Specification.isHeld();
			mergedOrder = new MergedOrder(order1.getOrderInfo(),
					secondOrder.getOrderInfo(), this.ocoOrderId, false,splitVolume);
			// The merged order starts in state 3, before either leg has reported anything.
			mergedOrder.setOrderState(3);

			// The legs are added in this order so that getFirstOrder and getSecondOrder, and
			// subObjects indices 0 and 1, match leg numbers 1 and 2.
			addToOrderList(1,order1);
			addToOrderList(2,secondOrder);

			this.secondOrderId = order2Id;
			this.tradable = getFirstOrder().getTradable();
			this.otherTradable = getSecondOrder().getTradable();
			// priceChange parses the second leg's price with this formatter, so it has to be set
			// before attachListeners or setMode can register this object.
			this.priceFormatter = this.otherTradable.getStatus();
			this.priceMark = calcPriceMark(otherTradable);
			// The second leg joins the trader position only when it is not locally inactive and
			// canCancel3 allows it.
			if (!getSecondOrder().getOrderInfo().isLocalInactive()
					&& getSecondOrder().canCancel3()) {
				this.traderPosition = (AbstractTraderPosition) otherTradable
						.getBookView((AbstractTradable2) getSecondOrder().getOrderInfo().getTraderAccount());
				traderPosition.addOrder(getSecondOrder());
			}
			// In held (split-volume) mode the second leg is sent immediately. In synthetic mode it
			// is held back, listeners are attached, and convertToMarket sends it later.
			if (order1Specification.isHeld()) {
				setMode(OCOOrder.SPLIT_VOLUME);
				this.totalLots = order1.getOrderInfo().getLots()+ getSecondOrder().getOrderInfo().getLots();
				orderManager.sendOrderToExchange(getSecondOrder(), orderEntry);
			} else {
				// This call reads getSecondOrder, so it has to come after addToOrderList.
				setMode(OCOOrder.SYNTHETIC);
				this.totalLots = order1.getOrderInfo().getLots();
				attachListeners();
			}
			if (tradable instanceof JTradable) {
				this.guid = ((JTradable) tradable).getExpiryInfo();
			}
			this.side = order1Specification.getSide();
			this.createdAt = new Date();
			session.getDataSource().register(this.ocoOrderId, this);
			// The first sync happens only in synthetic mode and only once every field is set,
			// because updateFromLegs may cancel the first leg straight away.
			if (!order1Specification.isHeld()) {
				updateFromLegs();
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Adopts only JOrder instances and ignores anything else. It listens twice, once for every
	 * property and once for "state"; if both registrations deliver the same state change with
	 * equal values, isChanged drops the second copy.
	 */
	private void registerOrder(Order order) {
		if (!(order instanceof JOrder)) {
			return;
		}
		if (subObjects == null) {
			subObjects = new LinkedList<Order>();
		}
		JOrder jOrder = (JOrder) order;
		jOrder.setParent(this);
		jOrder.addPropertyChangeListener(this);
		jOrder.addPropertyChangeListener("state", this);
		subObjects.add(jOrder);
		orderManager.updateOrderLists(this);
	}

	private ArrayList<List<Order>> orderLists;

	/**
	 * The leg number is 1-based: 1 maps to list 0, and both 2 and 0 are handled so that 2 maps to
	 * list 1 and 0 to list 0. A new order is inserted at the head, so a reissued leg becomes the
	 * current leg for that number.
	 */
	private void addToOrderList(int i,Order order) {
		if (orderLists == null) {
			orderLists = new ArrayList<List<Order>>();
			orderLists.add(new ArrayList<Order>());
			orderLists.add(new ArrayList<Order>());
		}
		
		if (i > 0) {
			i = i - 1;
		}	
		orderLists.get(i).add(0,order);
		registerOrder(order);
		
	}

	
	/**
	 * Acts only when it receives an OCOOrder with more than one child; every shown caller passes
	 * this. Example: totalLots 8 with children filled 2 and 3 gives filled 5, working 3 and lots
	 * 8.
	 */
	public void updateFromSubOrders(Order order) {
		
		if (order instanceof OCOOrder) {
			if (order.getSubObjects().size() > 1) {
				this.filledTotal = 0;
				for (Order o : order.getSubObjects()) {
					OrderInfo oi = o.getOrderInfo();
					if (o instanceof JOrder) {
						this.filledTotal += oi.getFilledLots();
					}
				}
				mergedOrder.setFilledLots(this.filledTotal);
				mergedOrder.setWorkingLots(this.totalLots - this.filledTotal);
				mergedOrder.setLots(this.totalLots);
			}
		}

	}

	/**
	 * Returns the head of list 0, which is the most recently added first-leg order.
	 */
	public JOrder getFirstOrder() {
		return (JOrder) orderLists.get(0).get(0);
	}

	public JOrder getSecondOrder() {
		return (JOrder) orderLists.get(1).get(0);
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return this.expiryStatus;
	}

	@Override
	public Tradable getTradable() {
		return this.tradable;
	}

	@Override
	public Order getParentOrder() {
		return null;
	}

	@Override
	public OrderInfo getOrderInfo() {
		return this.mergedOrder;
	}

	@Override
	public Side getSide() {
		return side;
	}

	/**
	 * One entry per registered child in registration order, replaced legs included.
	 */
	public ListModel getOrderHistory() {
		DefaultListModel element = new DefaultListModel();
		int len = this.subObjects.size();
		for (int i = 0; i < len; i++) {
			Order order = this.subObjects.get(i);
			element.addElement(order.getOrderInfo());
		}
		return element;
	}

	@Override
	public ListModel getFills() {
		return new DefaultListModel();
	}

	@Override
	public OrderType getOrderType() {
		return orderType2;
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
	 * Returns the creation time, since nothing in this class reassigns createdAt.
	 */
	public Date getLastUpdateTime() {
		return this.createdAt;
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
		return this.subObjects.size();
	}

	public boolean isMerged() {
		return false;
	}

	@Override
	public AbstractList<Order> getSubObjects() {
		return this.subObjects;
	}

	@Override
	public void removeExpired() {
		if (session != null) {
			session.getOrderManager().removeOrder(this);
		}
		removeAllPropertyChangeListeners();
	}

	@Override
	public void setZombie(Zombie z) {
		this.zombie = z;
	}

	@Override
	public OrderType getOrderType2() {
		return orderType2;
	}

	/**
	 * Acts only on a real change. EXPIRED also registers this object with the session's expiry
	 * listeners, and the event carries both the old and the new status.
	 */
	@Override
	public void setExpiryStatus(ExpiryStatus expiryStatus) {
		if (this.expiryStatus != expiryStatus) {
			ExpiryStatus l = this.expiryStatus;
			this.expiryStatus = expiryStatus;
			if (expiryStatus == ExpiryStatus.EXPIRED) {
				session.addExpiryListener(this);
			}
			firePropertyChange("ExpiryStatus", l, expiryStatus);
		}
	}

	/**
	 * Calls getLevel twice; an absent level counts as volume 0.
	 */
	private int calcPriceMark(Tradable tradable) {

		return tradable.getLevel(Tradable.TOTAL_PRICE) != null ? tradable.getLevel(Tradable.TOTAL_PRICE)
				.getVolume() : 0;
		
	}
	/**
	 * Only a change of mode has any effect. In synthetic mode with a stop or stop-limit second
	 * leg, priceMark is refreshed first, so the first priceChange trigger waits for the volume to
	 * move again.
	 */
	public void setMode(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			if (this.mode == OCOOrder.SYNTHETIC) {
				if (getSecondOrder().getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_SYNTHETIC_STOP
						|| getSecondOrder().getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_SYNTHETIC_STOP_LIMIT
						|| getSecondOrder().getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_SYOMS_STOP
						|| getSecondOrder().getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_SYOMS_STOP_LIMIT) {
					this.priceMark = calcPriceMark(getSecondOrder().getTradable());
				}

				otherTradable.addStateListener(this);
			} else {
				otherTradable.removeStateListener(this);
			}
		}
	}

	/**
	 * Nothing guards against repeated calls; each one recomputes the state, marks the order
	 * completed, refreshes the lists and detaches again.
	 */
	private void finishCombined() {
		int state = combineStates();
		mergedOrder.setOrderState(state);
		mergedOrder.setCompleted(true);
		orderManager.updateOrderLists(this);
		detachListeners();
	}

	/**
	 * Merges the states of the current first and second legs, meaning the heads of the lists.
	 */
	private int combineStates() {
		return mergedOrder.combineStates(getFirstOrder().getOrderInfo().getOrderState(), getSecondOrder().getOrderInfo()
						.getOrderState());
	}

	/**
	 * Acts only for an OCOOrder, and every shown caller passes this. The state set comes from
	 * combineStates, not from the status argument. If either leg is rejected, each leg that can
	 * still cancel is cancelled, and failures are logged.
	 */
	private void handleOrderState(Order order, int status, String text) {
		if (order instanceof OCOOrder) {
			int orderState = combineStates();
			if (getFirstOrder().getOrderInfo().isRejected()
					|| getSecondOrder().getOrderInfo().isRejected()) {
				try {
					if (getFirstOrder().getOrderInfo().canCancel())
						orderManager.cancelOrderDefault(getFirstOrder());
					if (getSecondOrder().getOrderInfo().canCancel())
						orderManager.cancelOrderDefault(getSecondOrder());
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			} 

			mergedOrder.setOrderState(orderState);
			
			if (OrderInfo.isCompleted(orderState)) {
				finishCombined();
			}
		}
	}

	/**
	 * Repeated events are filtered out first. Handler exceptions are logged, so the event is still
	 * re-fired with this as the source after the merged state has been updated.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		
		if (!isChanged(evt)) {
			return;
		}
		
		String propName = evt.getPropertyName();
		
		try {
			
			if (propName.equals("state") || propName.equals("filledLots")) {
				handleChange(propName, evt.getSource());
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
		firePropertyChange(new PropertyChangeEvent(this, propName, evt.getOldValue(), evt.getNewValue()));
		
		if (propName.equals("ExpiryStatus")) {
			Object status = evt.getNewValue();
			if (status instanceof ExpiryStatus) {
				setExpiryStatus((ExpiryStatus) status);
			}
		}
	}
	
	// Reports whether the event differs from the previously seen one; the first event is only remembered.
	private boolean isChanged(PropertyChangeEvent event) {
		boolean changed = false;
		// An event missing either its old or new value is always dropped and never stored.
		if (event.getNewValue() == null || event.getOldValue() == null) {
			return changed;
		}
		if (lastEvent == null) {
			lastEvent = event;
			return changed;
		}
		// Compares against the last event of any property. Example: state 3→5 followed by
		// filledLots 0→2 passes because the names differ, while a second identical state 3→5 is
		// dropped.
		if (!lastEvent.getPropertyName().equals(event.getPropertyName()))
			changed = true;
		if (!lastEvent.getNewValue().equals(event.getNewValue()))
			changed = true;
		if (!lastEvent.getOldValue().equals(event.getOldValue()))
			changed = true;

		lastEvent = event;
		return changed;
	}

	/**
	 * A JOrder leg gets a modified copy of its info, mirrored into orderEntry and dispatched
	 * locally. It is amended at the exchange only in state 3 or 7; otherwise the changes wait in
	 * orderEntry. An OCOOrder gets a rebuilt merged order and, if asked, a derived amendment for
	 * its second leg.
	 */
	public void applyAmendment(Order order, OrderAmendment orderAmendment, boolean changeQuantity) {
		if (order instanceof JOrder) {
			JOrder jOrder = (JOrder) order;
			OrderInfo orderInfo = order.getOrderInfo();
			GenericOrderInfo oi = new GenericOrderInfo(orderInfo, jOrder, orderInfo.getPATSId(),
					orderInfo.getOrderState());
			
			// Zero lots is still applied, because only negative values are skipped.
			if (orderAmendment.getLots() >= 0) {
				oi.setLots(orderAmendment.getLots());
				orderEntry.setTotalLots(orderAmendment.getLots());
			}
			if (orderAmendment.getPrice() != null) {
				orderEntry.setPrice(orderAmendment.getPrice().getDisplayString());
				oi.setPrice(orderAmendment.getPrice());
				mergedOrder.setPrice2(orderAmendment.getPrice());
			}
			if (orderAmendment.getPrice2() != null) {
				orderEntry.setPrice2(orderAmendment.getPrice2().toString());
				oi.setPrice2(orderAmendment.getPrice2());
			}
			if (orderAmendment.getTraderAccount() != null) {
				orderEntry.setTraderAccount(orderAmendment.getTraderAccount().getName());
				oi.setTraderAccount((AbstractTradable2) orderAmendment.getTraderAccount());
				mergedOrder.setTraderAccount(orderAmendment.getTraderAccount());
			}
			// Reference and big reference are always copied, even when null.
			orderEntry.setReference(orderAmendment.getReference()) ;
			oi.setReference(orderAmendment.getReference());
			mergedOrder.setReference(orderAmendment.getReference());
			
			orderEntry.setBridgeRef(orderAmendment.getReference()) ;
			oi.setBigReference(orderAmendment.getBigReference());
			mergedOrder.setBigReference(orderAmendment.getBigReference());
			// Dispatching before the exchange amend lets listeners see the edited info first.
			jOrder.dispatchOrderInfo(oi);
			if (orderInfo.getOrderState() == 3
					|| orderInfo.getOrderState() == 7) {
				try {
					orderManager.amendOrderChecked(jOrder,orderAmendment, false);
				} catch (OrderException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		
		if (order instanceof OCOOrder) {
			OCOOrder ocoOrder = (OCOOrder) order;
			// The merged order is rebuilt from the current legs' infos before the amendment's
			// fields are laid on top.
			mergedOrder = new MergedOrder(ocoOrder.getFirstOrder().getOrderInfo(),
					ocoOrder.getSecondOrder().getOrderInfo(), this.ocoOrderId, false,splitVolume);

			// A lot change applies only if it is above zero and above filledTotal.
			if (orderAmendment.getLots() > 0) {
				if (exceedsFilled(orderAmendment.getLots())) {
					mergedOrder.setLots(orderAmendment.getLots());
					this.totalLots = orderAmendment.getLots();
				}
			}
			if (orderAmendment.getPrice() != null) {
				mergedOrder.setPrice(orderAmendment.getPrice());
			}
			if (orderAmendment.getTraderAccount() != null) {
				mergedOrder.setTraderAccount(orderAmendment
						.getTraderAccount());
			}
			mergedOrder.setReference(orderAmendment.getReference());
			mergedOrder.setBigReference(orderAmendment.getBigReference());
			// Example: amending to 10 lots while the first leg has filled 4 sends the second leg
			// an amendment for 6. The recursive call passes false, so it cannot recurse again.
			if (changeQuantity && exceedsFilled(orderAmendment.getLots())) {
				int lots = orderAmendment.getLots()
						- getFirstOrder().getOrderInfo().getFilledLots();
				OrderAmendment oa = orderAmendment.getOcoOrder2Amendment();
				OrderAmendment amendment = new OrderAmendment(oa
						.getTraderAccount(), oa.getPrice(), oa
						.getPrice2(), lots, oa
						.getOpenClose(), null, oa
						.getReference());
				applyAmendment(getSecondOrder(), amendment, false);
			}
		}
	}

	/**
	 * Strictly greater than: with filledTotal 5, 5 gives false and 6 gives true.
	 */
	private boolean exceedsFilled(int lots) {
		if (lots <= filledTotal) {
			return false;
		}
		return true;
	}

	/**
	 * Either of two triggers cancels the first leg. One fires when the TOTAL_PRICE volume has
	 * moved and the event price has reached the second leg's price: a BUY at 100 fires on 101. The
	 * other fires when a LIMIT second leg in state 13 crosses the offer or bid. If the cancel
	 * throws, cancelPending stays false and the listener stays attached, so the next event can try
	 * again.
	 */
	public void priceChange(PriceEvent evt) {
	
		boolean needsAction = false;
		OrderInfo o2 = getSecondOrder().getOrderInfo();
		Price orderPrice = priceFormatter.parsePrice(o2.getPrice().getDisplayString());
		Price price = evt.getPrice();
		int priceMarkNew = calcPriceMark(otherTradable);
		// priceMark is updated only when both prices are present, so a null price leaves the
		// volume change available to the next event.
		if (price != null && orderPrice != null && priceMarkNew != priceMark) {
				priceMark = priceMarkNew;

				if (side == Side.BUY && orderPrice.getValue() <= price.getValue())
					needsAction = true;

				if (side == Side.SELL && orderPrice.getValue() >= price.getValue())
					needsAction = true;
		}
		
		if (getSecondOrder().getOrderInfo().getOrderState() == 13
				&& getSecondOrder().getOrderInfo().getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT
				&& (isBuyTriggered(otherTradable.getLevel(Tradable.OFFER_PRICE)) || isSellTriggered(otherTradable.getLevel(Tradable.BID_PRICE)))) {
			needsAction = true;
		}
		
		if (needsAction) {
			if (getFirstOrder().getOrderInfo().canCancel()) {
				try { 
					orderManager.cancelOrderDefault(getFirstOrder());
					// The second leg is sent later, from handleLegChange through convertToMarket,
					// once the first leg's cancel is reported.
					otherTradable.removeStateListener(this);
					cancelPending = true;
					
				} catch (OrderException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * With BUY, fires when the level passed in, the offer, is at or below the second leg's price;
	 * for example a leg at 100 fires on an offer of 99. A null level never fires.
	 */
	private boolean isBuyTriggered(Price bid) {
		if (bid != null) {
			if (side == Side.BUY) {
				Price price2 = getSecondOrder().getOrderInfo().getPrice();
				if (bid.getValue() <= price2.getValue()) {
					return true;
				}	
			}
		}
		return false;
	}

	/**
	 * With SELL, fires when the level passed in, the bid, is at or above the second leg's price.
	 */
	private boolean isSellTriggered(Price ask) {
		if (ask != null) {
			if (side == Side.SELL) {
				Price price2 = getSecondOrder().getOrderInfo().getPrice();
				if (ask.getValue() >= price2.getValue()) {
					return true;
				}	
			}
		}
		return false;
	}

	/**
	 * One-shot flag that keeps convertToMarket from sending the second leg more than once.
	 */
	private boolean converted;
	
	/**
	 * Sends only if the second leg is not completed, the first is not filled, its info is a
	 * JApiOrder and no send has happened yet. Stop types are rewritten to the exchange's market
	 * type at price "0". Stop-limit types become limit orders at price2. Other types go out
	 * unchanged.
	 */
	private void convertToMarket() {
		try {
			OrderInfo o2 = getSecondOrder().getOrderInfo();
			OrderInfo o1 = getFirstOrder().getOrderInfo();
			if (!OrderInfo.isCompleted(o2.getOrderState()) && !o1.isFilled() && o2 instanceof JApiOrder && !converted) {
				int id = getSecondOrder().getOrderType2().getOrderTypeId();
				if (id == OrderType.ORDER_TYPE_SYNTHETIC_STOP || id == OrderType.ORDER_TYPE_SYOMS_STOP) {
					OrderType marketType = otherTradable.getExchange().getOrderType(OrderType.ORDER_TYPE_MARKET);
					orderEntry.setTradeId(marketType.getOrderTypeId());
					orderEntry.setOrderType(marketType.getOrderType());
					orderEntry.setPrice("0");
					orderEntry.setApiUserFlagged(StasOrderInfo.StasOrderType.getStasOrderType(0));
				} 
				
				if (id == OrderType.ORDER_TYPE_SYNTHETIC_STOP_LIMIT || id == OrderType.ORDER_TYPE_SYOMS_STOP_LIMIT) {
					OrderType limitType = otherTradable.getExchange().getOrderType(OrderType.ORDER_TYPE_LIMIT);
					orderEntry.setTradeId(limitType.getOrderTypeId());
					orderEntry.setOrderType(limitType.getOrderType());
					orderEntry.setPrice(o2.getPrice2().toString());
					mergedOrder.setPrice2(o2.getPrice2());
					orderEntry.setApiUserFlagged(StasOrderInfo.StasOrderType.getStasOrderType(0));
				}
				// Set before sending, so a failed send is logged and never retried.
				converted = true;
				orderManager.sendOrderToExchange(getSecondOrder(), orderEntry);
				attachListeners();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Removing before adding means repeated calls do not stack duplicate registrations; for
	 * example the constructor runs setMode and then this method and ends with one state listener.
	 * The method works on the first two registered children.
	 */
	private void attachListeners() {
		
		subObjects.get(0).removePropertyChangeListener(this);
		subObjects.get(0).addPropertyChangeListener(this);
		
		subObjects.get(1).removePropertyChangeListener(this);
		subObjects.get(1).addPropertyChangeListener(this);
		
		otherTradable.removeStateListener(this);
		otherTradable.removePropertyChangeListener(this);
		otherTradable.addStateListener(this);
		otherTradable.addPropertyChangeListener(this);

	}
	
	private void detachListeners() {

		subObjects.get(0).removePropertyChangeListener(this);
		subObjects.get(1).removePropertyChangeListener(this);
		otherTradable.removeStateListener(this);
		otherTradable.removePropertyChangeListener(this);
	}

	/**
	 * The new leg takes a fresh id from the queue and becomes the current leg for its number. It
	 * is registered before it is sent, so the events from the send reach this object.
	 */
	private void createLeg(int i,OrderSpecification spec) throws OrderException {
		
		String patsId = orderManager.getOrderQueue().pollId();
		OrderEntryMessage o2 = orderManager.buildStasOrder(spec, patsId);
		JOrder jorder = new JOrder(session, spec, patsId);
		addToOrderList(i, jorder);
		orderManager.sendOrderToExchange(jorder, o2);
		
	}
	
	private int countOpenOrders() {
		int count = 0;
		if (!getFirstOrder().getOrderInfo().isCompleted()) {
			count++;
		}
		if (!getSecondOrder().getOrderInfo().isCompleted()) {
			count++;
		}
		return count;
	}

	/**
	 * States 9 and 10 count as pending cancel, and rebalancing skips both.
	 */
	private final boolean isPendingCancel(OrderInfo o) {

		return o.getOrderState() == 10
				|| o.getOrderState() == 9;
	}

	/**
	 * A completed order counts only its filled lots, so its open remainder (this value minus
	 * filled lots) is 0.
	 */
	public final int getOpenLots(OrderInfo o) {
		if (o.isCompleted()) {
			return o.getFilledLots();
		} else {
			return o.getLots();
		}

	}

	// Splits the remaining lots between both legs and returns how many lots each leg must change by.
	private int[] splitLots(int remainingLots, OrderInfo o1, OrderInfo o2) {
		// Example: 5 lots remaining, first leg 4 lots with 1 filled (p1 3), second leg 4 lots with
		// 2 filled (p2 2). c1 is 0, so half1 is 2 and half2 is 3, giving {-1, 1}. The odd lot goes
		// to the first leg unless the second leg has filled more.
		int[] out = new int[2];
		int p1 = getOpenLots(o1) - o1.getFilledLots();
		int p2 = getOpenLots(o2) - o2.getFilledLots();
		int c1 = o2.getFilledLots() > o1.getFilledLots() ? 0 : 1;
		int half1 = (remainingLots + c1) / 2;
		int half2 = remainingLots - half1;
		out[0] = half1 - p1;
		out[1] = half2 - p2;
		return out;
	}

	/**
	 * The first matching case wins: state 4 or 17 on either leg, then merged state 9, then state
	 * 24 on either leg, then closed or an inactive leg. A true result tells handleFilledLots not
	 * to rebalance. Merged state 9 returns true even while legs are still open.
	 */
	private boolean checkOrderStates(OrderInfo o1, OrderInfo o2) throws OrderException {
		boolean checked = false;
		
		if (o1.getOrderState() == 4
				|| o1.getOrderState() == 17
				|| o2.getOrderState() == 4
				|| o2.getOrderState() == 17) {
			if (filledTotal > 0) {
				handleOrderState(this, 17, ocoOrderId);
			} else {
				handleOrderState(this, 4, ocoOrderId);
			}
			checked = true;
		} else if (mergedOrder.getOrderState() == 9) {

			if (countOpenOrders() == 0) {
				if (filledTotal > 0) {
					handleOrderState(this, 6, ocoOrderId);
				} else {
					handleOrderState(this, 5, ocoOrderId);
				}
			}
			checked = true;

		} else if (o1.getOrderState() == 24
				|| o2.getOrderState() == 24) {
			closeLegs(orderManager, 24);
			checked = true;
		} else if (closed || o1.isInactive() || o2.isInactive()) {
			cancelAllLegs();
			checked = true;
		}     
		return checked;

	}

	/**
	 * A non-empty reason on either leg stops rebalancing, and balance records the two legs'
	 * combined lots.
	 */
	private boolean hasReason(OrderInfo o1, OrderInfo o2) {
		if ((o1.getReason() != null && !o1.getReason().equals(""))
				|| o2.getReason() != null && !o2.getReason().equals("")) {
			balance = o1.getLots() + o2.getLots();
			return true;
		}
		return false;
	}
	
	/**
	 * Synthetic-mode handler for state changes. Once the second leg reaches state 3 or completes,
	 * the first leg is cancelled. A completed first leg that was rejected ends the order, as does
	 * one that was cancelled with no pending cancel, or filled, outside split-volume; each case
	 * marks the second leg state 5 locally and finishes. More than one of these cases can run in a
	 * single pass.
	 */
	private void updateFromLegs() {
		MergedOrder prev = this.mergedOrder;
		OrderInfo o1 = getFirstOrder().getOrderInfo();
		OrderInfo o2 = getSecondOrder().getOrderInfo();
		if (o1.isCompleted() && o2.isCompleted()){
			finishCombined();
		} else if (o2.getOrderState() == 3 || o2.isCompleted()) {
			try {
				if (o1.canCancel()) {
					orderManager.cancelOrderDefault(getFirstOrder());
				}
			} catch (OrderException e) {
				logger.error(e.getMessage(), e);
			}
		} 
		if (o1.isCompleted()) {
			o2.getOrderState();
			if (o1.isCancelled() && !cancelPending && !splitVolume) {
				setLegState(5);
				finishCombined();
			}
			if (o1.isRejected()) {
				setLegState(5);
				finishCombined();
			}
			if (o1.isFilled() && !splitVolume) {
				setLegState(5);
				finishCombined();
			}
		}

		if (prev == null || prev.isCompleted() != mergedOrder.isCompleted()) {
			orderManager.updateOrderLists(this);
		}
		updateFromSubOrders(this);
	}


	/**
	 * In state 7 or 8 the second leg is amended to the first leg's working lots; for example 10
	 * lots with 4 filled gives 6. State 8 also ends the compound order.
	 */
	private void onFilledLotsChanged() {
		OrderInfo o1 = getFirstOrder().getOrderInfo();
		if (o1.getOrderState() == 8
				|| o1.getOrderState() == 7) {
			OrderAmendment amendment = new OrderAmendment(o1.getWorkingLots());
			applyAmendment(getSecondOrder(),amendment, false);
		}
		if (o1.getOrderState() == 8) {
			setLegState(5);
			finishCombined();
		}
		updateFromSubOrders(this);
	}

	
	/**
	 * Replaces the second leg's info locally with a copy in the given state; no exchange message
	 * is sent.
	 */
	private void setLegState(int stas) {
		GenericOrderInfo ii = new GenericOrderInfo(getSecondOrder().getOrderInfo(), getSecondOrder(),
				this.secondOrderId, stas); 
		getSecondOrder().dispatchOrderInfo(ii);
	}
	
	/**
	 * Every path ends by recomputing the merged state from the current legs.
	 */
	private void handleChange(String name, Object source) throws OrderException {
		
		if (splitVolume) {
			if (name.equals("filledLots")) {
				handleFilledLots();		
			} else {
				updateFromSubOrders(this);
			}
		} else {
			handleLegChange(name, source);
		}
		mergedOrder.setOrderState(combineStates());
	}

	private void handleLegChange(String name, Object source) {
		
		if (name.equals("state")) {
			updateFromLegs();
		} else if (name.equals("filledLots")) {
			onFilledLotsChanged();
		}

		
		if (source instanceof JOrder) {
			JOrder order = (JOrder) source;
			// Matches the first leg by id in state 5, or any source in state 6. Either one lets a
			// pending price-triggered cancel go on to convert and send the second leg.
			if ((order.getOrderInfo().getPATSId().equals(getFirstOrder().getOrderInfo().getPATSId())
					&& order.getOrderInfo().getOrderState() == 5) || 
					(order.getOrderInfo().getOrderState() == 6)) {
				if (cancelPending) {
					convertToMarket();
				}
			}
		}		
	}

	/**
	 * Example: totalLots 8 with 3 filled leaves 5 to split, unless the order is completed or
	 * inactive, a state case matched, a reason is set, or a leg is pending cancel. Once no lots
	 * remain and the legs are completed, the order finishes. The lists are then refreshed a second
	 * time.
	 */
	private void handleFilledLots() throws OrderException {
		updateFromSubOrders(this);
		if (!mergedOrder.completed && !mergedOrder.isInactive()) {
			int remainingLots = totalLots - filledTotal;
			Order order1 = getFirstOrder();
			Order order2 = getSecondOrder();
			OrderInfo o1 = order1.getOrderInfo();
			OrderInfo o2 = order2.getOrderInfo();
 
			if (!checkOrderStates(o1, o2) && remainingLots > 0) {
				if (hasReason(o1,o2)) {
					return;
				}
				if (!isPendingCancel(o1) && !isPendingCancel(o2)) {
					int[] split = splitLots(remainingLots, o1,o2);
					int a = split[0];
					int b = split[1];
					adjustLeg(getFirstOrder(),a, 1);
					adjustLeg(getSecondOrder(),b, 2);
				}
			}
			if (remainingLots == 0 && OrderInfo.isCompleted(combineStates())) {
				finishCombined();
				orderManager.updateOrderLists(this);
			}
		}
	}

	/**
	 * A negative change on a completed leg is ignored, and a positive one reissues that leg.
	 */
	private void adjustLeg(Order order, int toAdd, int num) {
		if (toAdd == 0 || order == null) {
			return;
		}
		if (!order.getOrderInfo().isCompleted()) {
			adjustExistingLeg(order, toAdd,num);
		} else {
			if (toAdd > 0) {
				reissueLeg(order, toAdd,num);
			}
		}
	}

	/**
	 * Runs on a new thread after a 500 ms pause. It sums the filled lots of every child and
	 * creates a replacement leg for toAdd lots only if the total is still short of totalLots. The
	 * replacement copies the completed leg's specification.
	 */
	private void reissueLeg(final Order order, final int toAdd, final int num) {
		
		Runnable task = new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					int allWorkingLots = 0 ;
					for (Order o: getSubObjects()){
						allWorkingLots = allWorkingLots + o.getOrderInfo().getFilledLots();
					}
					
					
					if (totalLots != allWorkingLots) {
						OrderSpecification newSpec = new OrderSpecification(order.getSide(), order.getTradable(), order.getOrderInfo().getTraderAccount(), order.getOrderType2(), order.getOrderInfo()
							.getPrice(), order.getOrderInfo().getPrice2(), toAdd, order.getOrderInfo()
							.isInactive(), order.getOrderInfo().getOpenClose(), order.getOrderInfo().getGTD(), order.getOrderInfo()
							.getReference());
	
						createLeg(num, newSpec);
					} 
				} catch (InterruptedException | OrderException e) {
					e.printStackTrace();
					logger.error("exception during process new lots in new thread:" ,e);
				}
				
			}
		};
		
		Thread t = new Thread(task);
		t.start();
		
	}

	private void adjustExistingLeg(Order order, int toAdd, int num) {
		if (order == null) {
			return;
		}
		// Example: 3 lots with 2 filled and a change of -1 gives 2, which is not above the minimum
		// of 2, so the leg is cancelled. With 0 filled, 3 lots and a change of -2 gives 1, which
		// is amended if amendable. If the leg is not amendable but still above the minimum,
		// nothing happens.
		int newLots = order.getOrderInfo().getActualLots() + toAdd;
		if ((newLots > 0 && order.getOrderInfo().getFilledLots() == 0 || newLots > minLotsFor(order))
				&& order.getOrderInfo().canAmend()) {
			amendLeg(order, newLots);
		} else if (newLots <= minLotsFor(order)) {
			cancelLeg(order);
		}
	}

	private void amendLeg(Order order, int newLots) {
		try {
			OrderAmendment amendment = new OrderAmendment(newLots);
			// Legs that are not amendable or are in state 9 or 10 are left alone; errors are
			// logged.
			if (order.getOrderInfo().canAmend()
					&& order.getOrderInfo().getOrderState() != 9
					&& order.getOrderInfo().getOrderState() != 10) {
				orderManager.amendOrderChecked(order, amendment, false);				
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	private void cancelLeg(Order order) {
		if (order.getOrderInfo().canCancel()
				&& order.getOrderInfo().getOrderState() != 9
				&& order.getOrderInfo().getOrderState() != 10) {

			try {
				orderManager.cancelOrderDefault((JOrder) order);					
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * At least 1 lot, or the filled lots if more: 0 filled gives 1, and 3 filled gives 3.
	 */
	public int minLotsFor(Order order) {
		return Math.max(1, order.getOrderInfo().getFilledLots());
	}

	/**
	 * Editable copy of a leg's info, used to push locally changed fields or a forced state to a
	 * leg through dispatchOrderInfo.
	 */
	public class GenericOrderInfo extends JApiOrder {

		private IcebergAttributes icebergAttributes;
		
		public GenericOrderInfo(OrderInfo oi, JOrder jo, boolean inactive, String patsId) {
			super(oi, jo, inactive, patsId);
		}
		
		public GenericOrderInfo(OrderInfo oi, JOrder jo, String patsId, int orderState) {
			super(oi, jo, false, patsId);
			// The given state overrides the copied info's state.
			this.orderState = orderState;
			icebergAttributes = oi.getIcebergAttributes();
			timeSent = oi.getTimeSent();
			timeHostReceived = oi.getTimeHostReceived();
			timeExchangeReceived = oi.getTimeExchangeReceived();
			timeExchangeAck = oi.getTimeExchangeAck();
			
			index = oi.getIndex();
			filledLots = oi.getFilledLots();
			this.patsId = patsId;
			this.reason = oi.getReason();
			this.averagePrice = oi.getAveragePrice(false);
			this.sequence = oi.getSequence();
			this.gtd = oi.getGTD();
			this.user = oi.getUser();
			this.ticksOffMarket = oi.getTicksOffMarket();
			this.startTime = oi.getStartTime();
			this.syomsTriggerTime = oi.getSyomsTriggerTime();
			this.exchangeOrderId = oi.getExchangeOrderId();
			this.substate = oi.getSyomsOrderSubState();
			this.syomsPriority = oi.getSyomsPriority();
			this.triggered = oi.isTriggered();
			this.extraOrderFields = oi.getExtraOrderFields();
			this.icebergAttributes = oi.getIcebergAttributes();
			this.lots = oi.getLots();
			this.traderAccount = oi.getTraderAccount();
			this.price = oi.getPrice();
			this.price2 = oi.getPrice2();
			this.openClose = oi.getOpenClose();
			this.reference = oi.getReference();
			this.bigReference = oi.getBigReference();
			this.orderType = oi.getOrderType();
			this.icebergAttributes = oi.getIcebergAttributes();
			
		}
		
		@Override
		public IcebergAttributes getIcebergAttributes() {
			return icebergAttributes;
		}
		
		public void setLots(int lots) {
			this.lots = lots;
		}
		
		public void setPrice(Price p) {
			this.price = p;
		}
		
		public void setPrice2(Price p) {
			this.price2 = p;
		}
		
		public void setTraderAccount(AbstractTradable2 a) {
			this.traderAccount = a;
		}
		
		public void setReference(String ref) {
			this.reference = ref;
		}
		
		public void setBigReference(String bigRef) {
			this.bigReference = bigRef;
		}

		@Override
		public int stasIndex() {
			return apiIndex();
		}
			
	}
	
	/**
	 * Closes with state 5, then finishes the combined order.
	 */
	public void cancelAllLegs() throws OrderException {
		closeLegs(orderManager, 5);
		finishCombined();
	}

	/**
	 * A LIMIT second leg that can cancel and is not in state 13 is cancelled at the exchange; any
	 * other second leg is only marked state 5 locally. A cancel exception propagates before the
	 * state and the closed flag are set. Once closed is set, checkOrderStates sends later fill
	 * events to cancelAllLegs.
	 */
	private void closeLegs(JOrderManager jm, int status) throws OrderException {
		
		if ((getSecondOrder().getOrderType2().getOrderTypeId() == OrderType.ORDER_TYPE_LIMIT)
				&& getSecondOrder().getOrderInfo().canCancel() && getSecondOrder().getOrderInfo().getOrderState()
				!=  13) {
			jm.cancelOrderDefault(getSecondOrder());
		} else {
			setLegState(5);
		}
		if (getFirstOrder().getOrderInfo().canCancel()) {
			jm.cancelOrderDefault(getFirstOrder());
		}
		mergedOrder.setOrderState(status);
		this.closed = true;
	}

}
