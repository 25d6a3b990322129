/*
 * Coordinates a Prism virtual strategy order as one order made of child strategy orders. The
 * constructor builds the order info and picks an execution algorithm from the order type and the
 * strategy's illiquid-management flag. It then creates one PrismLegStatus per strategy leg and
 * places one PrismStrategyOrder per principal leg. Children and sub orders report back through
 * propertyChange, which first recomputes whole filled prism lots from the leg statuses and then
 * derives this order's state from the strategy legs and sub orders. Stop, amend and
 * external-cancel paths push work down to the children and the execution algorithm, then copy the
 * first child's sequence into this order's timeout. Price updates are applied on the Swing event
 * thread to the hot zone monitor and to every child.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.CompositeSpec;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.LegSpec;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderType;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.PrismTradable;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.common.AbstractSession;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.core.algo.AlgoTagImpl;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.Message;
import com.peltalor.util.MessageCenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Manages a Prism virtual strategy order as a whole.
 * 
 * Each prism leg gets a strategy order, which holds a principal order
 * and shadow orders.
 *
 */
public class PrismOrder extends CompoundOrder<ClientPrismStrategy> implements ExpiryDelegate, PropertyChangeListener {

	/**
	 * Shared by all instances and pre-incremented before use, so the first label generated without
	 * an enforced order id ends in " 1", the next in " 2", and so on.
	 */
	private static int maxIndex = 0;

	/**
	 * Each child is a PrismStrategyOrder.  Each such order has one principal
	 * and any number of shadow orders.
	 * 
	 */
	private ArrayList<CompositeSpec> children = new ArrayList<CompositeSpec>();

	private static Logger logger = Logger.getLogger(PrismOrder .class);
	/**
	 * Assigned after initFromStrategy but before createLegStatuses, which reads
	 * session.getOrderManager(), so this assignment must stay ahead of that call.
	 */
	private Session session;
	private OrderManager orderManager;
	/**
	 * Loaded once when the class loads. Only the lookups wrapped in a MissingResourceException
	 * catch fall back to logging the key text itself.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");

	/**
	 * Fill and exposure tracking, one entry per leg.
	 */
	private PrismLegStatus[] legStatuses;

	/**
	 * Tracks the prices of the prism and whether it is in the hot zone.
	 */
	private HotZoneMonitor priceTracker;

	/** The prism order we are wrapping */
	private PrismOrderSpecification order;
	/**
	 * Execution algorithm chosen by the prism type: iceberg,
	 * volume based or standard.
	 */
	private PrismExecutionAlgorithm legController;

	/**
	 * Set only when placeLegOrders finishes its loop without an early return. Until then,
	 * cancel(Order) registers sub orders without recomputing fills or state.
	 */
	private boolean allLegsPlaced = false;
	/**
	 * Cleared each time cancel(Order) registers a sub order; otherwise changed only through
	 * setHoldFlag.
	 */
	private boolean holdFlag = false;
	/**
	 * Whether the Prism is still in the process of being set up
	 */
	private boolean initializing = true;
	/**
	 * Starts as the strategy's snapshot in initFromStrategy and is later replaced on the event
	 * thread by updatePrices.
	 */
	private PrismPriceHolder[] legPrices;

	/**
	 * Starts VALID and changes only through setExpiryStatus, which also fires the change to
	 * listeners.
	 */
	private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
	public ExpiryDelegate.Zombie zombie;

	/**
	 * Public tag constants, each built with the same code and name. IS_PRINCIPAL_TAG is the only
	 * one typed as a string.
	 */
	public static final AlgoTag VIRTUAL_STRATEGY_ID_TAG = new AlgoTagImpl("VS", "VS", AlgoTag.Type.NUMBER);
	public static final AlgoTag IS_PRINCIPAL_TAG = new AlgoTagImpl("PRIN", "PRIN", AlgoTag.Type.STRING);
	public static final AlgoTag SHADOW_LEG_ID_TAG = new AlgoTagImpl("SL", "SL", AlgoTag.Type.NUMBER);
	public static final AlgoTag SUB_ORDER_ID_TAG = new AlgoTagImpl("SUB", "SUB", AlgoTag.Type.NUMBER);
	public static final AlgoTag PRISM_LEG_NO_TAG = new AlgoTagImpl("LN", "LN", AlgoTag.Type.NUMBER);

	/** For displaying order items */
	CompositeListModel legList = new CompositeListModel();

	/**
	 * The order of steps matters here. The info is pushed before the logger and hot zone monitor
	 * are built, the monitor exists before initFromStrategy feeds it prices, and the leg statuses
	 * exist before placeLegOrders hands them to each strategy order.
	 */
	public PrismOrder(PrismOrderSpecification order, Session session) throws OrderException {
		super(order, null);

		String label = order.getEnforcedOrderId();
		if (label == null) {
			// A label is generated only when no enforced order id is given. For example, a first
			// prism on a tradable whose short display name is "ABC" is labelled "ABC 1".
			label = order.getTradable().getShortDisplayName()+" "+(++maxIndex);
		}

		// The user recorded on the info falls back to session.getVersion() when the specification
		// carries no user. checkExternalCancel uses the same fallback.
		PrismOrder2 info = new PrismOrder2(
				order,
				label,
				order.getHotZoneSize(),
				order.getHotZoneRecalcValues(),
				order.getColdZoneRecalcValues(), 
				order.getOffsetTicksValues(),
				order.getVolumeProtectionValues(),
				order.isInactive(),
				order.getUser() != null ? order.getUser() : session.getVersion());
		pushInfo(info);

		// The listener field is inherited. The same logger instance is passed to every strategy
		// order created in placeLegOrders.
		this.listener = new PrismOrderLogger(this);
		// Built before initFromStrategy because that method pushes the strategy's current price
		// snapshot into this monitor.
		this.priceTracker = new HotZoneMonitor(this, order.getHotZoneSize(), false);
		this.order = order;

		initFromStrategy();

		this.session = session;
		this.orderManager = session.getOrderManager();

		// Now determine how this is going to behave based on whether it's an iceberg,
		// a volume based or a standard prism
		PrismStrategy prismTradable = (PrismStrategy)order.getTradable();

		// The iceberg order type takes precedence. VolumeTracker is chosen only for non-iceberg
		// orders whose strategy has illiquid management on, and StandardAlgorithm is chosen
		// otherwise.
		if (order.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG) {
			legController = new IcebergAlgorithm(session, this);
		}
		else if (prismTradable.getIlliquidManagement()) {
			legController = new VolumeTracker(session, this);
		} else {
			legController = new StandardAlgorithm(session, this);
		}

		legStatuses = createLegStatuses(getTradable());

		this.getTradable().trackOrder(this);

		// A clip size is copied onto the info only when it is positive and the order type is
		// iceberg. A zero clip size leaves the info untouched.
		if (order.getClipSize() > 0 && order.getOrderType().getOrderTypeId()
				== OrderType.ORDER_TYPE_PRISM_ICEBERG) {
			info.setIcebergClipSize(order.getClipSize());
		}

		StringBuffer buffer = new StringBuffer(150);
		try {
			// The double semicolon at the end is an empty statement and has no effect.
			buffer.append(MessageFormat.format(
					bundle.getString("PRISM_ORDER_PLACE"),
					getBuySell() == Side.BUY ? "buy" : "sell",
							getTradable().getFullDisplayName(),
							getLimits().getPrice().getStringValue(),
							getLimits().getLots(),
							getTradable().getShadowOnFill() ? " fills" : " order updates"));;
		}
		catch (MissingResourceException mre) {
			buffer.append("PRISM_ORDER_PLACE");
		}
		logAction("Place Order", buffer.toString());

		// Passing false means the early return on existing children inside placeLegOrders never
		// fires during construction.
		placeLegOrders(order, false);
		this.initializing = false;

		this.listener.logPlaceOrder(order, legController);
	}

	/**
	 * Reads the price snapshots from the specification's strategy. It depends on order and
	 * priceTracker both being set first.
	 */
	private void initFromStrategy() {
		ClientPrismStrategy strategy = (ClientPrismStrategy)order.getTradable();
		this.legPrices = strategy.getLegPriceSnapshot();
		priceTracker.updatePrices(strategy.getPriceSnapshot());
	}

	/**
	 * Builds one status per sub object of the strategy, pairing index i with leg i. Every status
	 * shares this order and the session's order manager.
	 */
	private PrismLegStatus[] createLegStatuses(ClientPrismStrategy flatStrategy) {
		PrismLegStatus[] legStatuses = new PrismLegStatus[flatStrategy.getSubObjectCount()];

		for (int i = 0; i < legStatuses.length; i ++) {
			PrismStrategyLeg shadowLeg = flatStrategy.getLeg(i);

			legStatuses[i] = new PrismLegStatus(
					this,
					session.getOrderManager(),
					shadowLeg);
		}
		return legStatuses;
	}

	/**
	 * Places one strategy order per principal leg, in the strategy's own order. With first true,
	 * it returns as soon as any child exists, so no leg is placed twice.
	 */
	private synchronized void placeLegOrders(PrismOrderSpecification order, boolean first) throws OrderException {

		Iterator<PrismStrategyLeg> placementLegSpecs = ((ClientPrismStrategy)order.getTradable()).getPrincipalLegs().iterator();

		while (placementLegSpecs.hasNext()) {
			PrismStrategyLeg shadowLegSpec = placementLegSpecs.next();

			// Checked on every iteration, so if an earlier leg drove this order into state 4, the
			// remaining legs are never placed.
			if (getLimits().getOrderState() == 4) {
				return;
			}

			if (first && children.size() > 0) {
				return;
			}
			else {
				// Each leg gets its own copy of the prism specification, carrying the same side,
				// price, lots and zone settings plus the user, clip size, big reference and
				// principal-leg flag.
				PrismOrderSpecification principalPrismOrder = new PrismOrderSpecification(order.getBuySell(),
						order.getTradable(),
						order.getTraderAccount(),
						order.getOrderType(),
						order.getPrice(),
						order.getLots(),
						order.isInactive(),
						order.getOpenClose(),
						order.getReference(),
						1,
						order.getHotZoneSize(),
						order.getHotZoneRecalcValues(),
						order.getColdZoneRecalcValues(),
						order.getOffsetTicksValues(),
						order.getVolumeProtectionValues(),
						order.isHiddenInColdZone())	;
				principalPrismOrder.setUser(order.getUser());
				principalPrismOrder.setClipSize(order.getClipSize());
				principalPrismOrder.setBigReference(order.getBigReference());
				principalPrismOrder.setPrincipalLegOrder(order.isPrincipalLegOrder());

				// One strategy order per prism leg.
				PrismStrategyOrder strategyOrder = new PrismStrategyOrder(principalPrismOrder, this,
						shadowLegSpec.getLegNumber(), session, priceTracker, legController,
						legStatuses, listener);

				// Each child's fills feed one composite list. refreshState and stopOrder later
				// read its size as whether any fill rows exist.
				legList.addModel(strategyOrder.getFills());

				// A child born in state 4 is never added to children. Example: the first leg is
				// rejected, so this order moves to 4 with the child's reason. isPrismEnabled is
				// then false with no children, so the later call to state 4 is a no-op and the
				// child's reason stays.
				if (strategyOrder.getLimits().getOrderState() == 4) {
					if (children.size() == 0) {
						changeStateWithReason(4, strategyOrder.getLimits().getReason());
					}
					else {
						// When earlier legs were already placed, only those not yet completed are
						// stopped, and each stop carries the rejecting child's reason.
						for (CompositeSpec child : children) {
							if (!child.getOrderInfo().isCompleted()) {
								((PrismStrategyOrder)child).stop("Order Rejection '"+strategyOrder.getLimits().getReason()+"'. Prism Stopped");
							}
						}
					}
					// This lookup has no MissingResourceException fallback, unlike the audit
					// messages.
					String msg = bundle.getString("INSUFFICIENT_VOLUME");
					if (isPrismEnabled()) {
						changeStateWithReason(21, msg);
					}
					else {
						changeStateWithReason(4, msg);
					}
					// Returning here leaves allLegsPlaced false and skips any remaining principal
					// legs.
					return;
				}


				children.add(strategyOrder);

				// A child that is already completed cannot notify later, so state is refreshed at
				// once. Live children instead report through propertyChange.
				if (strategyOrder.getLimits().isCompleted()) {
					refreshState();
				}
				else {
					strategyOrder.addPropertyChangeListener(this);
				}
			}
		}

		allLegsPlaced = true;
	}

	/**
	 * Updates the state of this prism from its strategy legs and sub orders.
	 *
	 */
	private void refreshState() {
		// Returns without change once the order is completed or in state 23, so those states are
		// not overwritten from here.
		if (getLimits() == null || getLimits().isCompleted() || (getLimits().getOrderState() == 23)) {
			return;
		}

		boolean allDone = true;
		boolean isRejected = false;
		String reason = null;

		// True once any fill row exists in legList. It picks between each pair of states set
		// below.
		boolean hasPrincipalLegOrder = (legList.getSize() > 0);

		// If several legs are in state 4, the reason of the last one in the list wins.
		for (CompositeSpec leg: getStrategyLegs()) {
			if (leg.getOrderInfo().getOrderState()== 4) {
				reason = leg.getOrderInfo().getReason();
				isRejected = true;
			}
		}

		// Only sub orders registered through cancel(Order) are checked. With none registered,
		// allDone stays true.
		for (Order order: subObjects) {
			if (!order.getOrderInfo().isCompleted()) {
				allDone = false;
			}
		}

		// Any rejected leg takes precedence over the suspended check. The controller is started
		// first, then the state becomes 23 if fills exist, or 4 otherwise.
		if (isRejected) {
			legController.start();
			if (hasPrincipalLegOrder) {
				changeStateWithReason(23,reason); 
			} else {
				changeStateWithReason(4,reason);
			}

		} 
		else if (legController.isSuspended()) {
			// Checked before allDone. For example, with 10 lots ordered and 10 filled while
			// suspended, the state is 8 even if some sub orders are still live.
			if (getLimits().getLots()==getLimits().getFilledLots())
			{
				changeState(8);

			}else if (allDone) {
				if (hasPrincipalLegOrder) {
					changeState(6);
				}
				else {
					changeState(5);
				}
			} else {
				changeState(21);
			}
		}
		else {
			if (hasPrincipalLegOrder) {
				changeState(7);
			}
			else {
				changeState(3);
			}
		}
	} 

	/**
	 * Convenience wrapper that passes no reason. A change to state 4 made this way records a null
	 * reason.
	 */
	private void changeState(int newState) {
		changeStateWithReason(newState, null);
	}

	/**
	 * Does nothing when the state is unchanged. Otherwise it installs a copy so the old info
	 * object is left untouched. Only state 4 stores the reason and posts an ALERT message, and
	 * only on AbstractSession sessions.
	 */
	private void changeStateWithReason(int newState, String reason) {
		int previousState = getLimits().getOrderState();
		if (previousState != newState) {
			PrismOrder2 newInfo = getLimits().copy();
			newInfo.setOrderState(newState);
			if (newState  == 4) {
				newInfo.setReason(reason);
				if (session instanceof AbstractSession) {
					((AbstractSession)session).addMessage(
							new Message(Message.MessageSeverity.ALERT, "APIMESSAGE", reason));
				}
			}
			setOrderInfo(newInfo);
			StringBuffer buffer = new StringBuffer(150);
			try {
				buffer.append(MessageFormat.format(
						bundle.getString("PRISM_ORDER_STATE_CHANGE"),
						OrderInfo.getStateDescription(previousState),
						OrderInfo.getStateDescription(newState)));
			}
			catch (MissingResourceException mre) {
				buffer.append("PRISM_ORDER_STATE_CHANGE");
			}
			logAction("State Change", buffer.toString());
		}
	}


	/**
	 * Works out how many whole prism lots are filled from the leg statuses.
	 * 
	 * This will not count how much we have ordered or canceled.
	 *
	 */
	private void updateFilledLots() {
		// Whole prism lots are the minimum, over all legs, of the leg's filled lots divided by its
		// volume ratio using integer division. Example: ratios 1 and 2 with fills 5 and 7 give 5
		// and 3, so 3 prism lots. With no legs the value stays Integer.MAX_VALUE.
		int lastFilledLots = getLimits().getFilledLots();
		boolean isStrict = getLimits().isStrict();

		int newFilledLots = Integer.MAX_VALUE;
		for (PrismLegStatus filledLegStatuse : legStatuses) {
			int filledLots = filledLegStatuse.getFilledLots()
			/ filledLegStatuse.getVolRatio();
			if (filledLots < newFilledLots) {
				newFilledLots = filledLots;
			}
		}

		// A leg counts as overfilled when its fills exceed its own maximum. One such leg is enough
		// to set the overfilled state below.
		boolean overfilled = false;
		for (PrismLegStatus filledLegStatuse : legStatuses) {
			if (filledLegStatuse.getFilledLots() > filledLegStatuse.getMaximumLots()) {
				overfilled = true;
			}
		}

		if (lastFilledLots != newFilledLots) {
			PrismOrder2 newInfo = getLimits().copy();
			newInfo.setFilledLots(newFilledLots);

			// Target volume reached: cancel whatever is still working.
			if (newFilledLots == getLimits().getLots()) {
				for (Order item:getSubOrderItems()) {
					// Items in state 9 are cancelled even when they count as completed.
					if (!item.getOrderInfo().isCompleted() || item.getOrderInfo().getOrderState() == 9) {
						try {
							// Hidden prism orders are only marked cancelled locally. Every other
							// order goes through cancelOrder, which cancels it through the order
							// manager.
							if (item instanceof HiddenPrismOrder) {
								((HiddenPrismOrder)item).markCancelled();
							}
							else {
								cancelOrder(item, overfilled ? "Over fill" : "The target volume is achieved");
							}
						} catch (OrderException e) {
							logAction("Error     ", e.getLocalizedMessage());
							logger.error(e);
						}
					}
				}
			}
			newInfo.setAllowAmend(isPrismEnabled());
			// Overfilling takes precedence, so 23 is set even when the fill exactly reaches the
			// target.
			if (overfilled) {
				newInfo.setOrderState(23);
			}
			else if (newFilledLots == getLimits().getLots()) {  
				newInfo.setOrderState(8);
			}
			setOrderInfo(newInfo);
		} 
		else if (isStrict != isPrismEnabled()) {
			// fill unchanged, but the amend flag may still need updating
			PrismOrder2 newInfo = getLimits().copy();
			newInfo.setAllowAmend(isPrismEnabled());
			setOrderInfo(newInfo);
		}
	}

	/**
	 * Audits the reason before sending. The MiFID2Record is built from the first order in the
	 * list, so an empty list throws from ArrayList.get. Order manager failures are audited and
	 * rethrown.
	 */
	void cancelOrders(ArrayList<Order> ordersToCancel, String reason) throws OrderException {
		try {
			logAction("Cancel Order", reason);
			orderManager.cancelOrders(ordersToCancel, true,
					new MiFID2Record(ordersToCancel.get(0)));
		}
		catch (OrderException e) {
			logAction("exception when cancelling orders ",e.getLocalizedMessage());
			throw e;
		}
	}

	/**
	 * Sends the cancel only when canCancel allows it; otherwise it returns silently. Each cancel
	 * is audited as the item's PATS id followed by the reason.
	 */
	void cancelOrder(Order item, String reason) throws OrderException {
		try {
			OrderInfo itemOrderInfo = item.getOrderInfo();
			if (itemOrderInfo.canCancel()) {
				logAction("Cancel Order", itemOrderInfo.getPATSId()+":"+reason);
				// A cancel here is sent through the order manager, and only when canCancel
				// allows it.
				ArrayList<Order> itemList = new ArrayList<Order>();
				itemList.add(item);
				orderManager.cancelOrders(itemList, true, new MiFID2Record(item));
			}
		}
		catch (OrderException e) {
			logAction("exception when cancelling an order ",e.getLocalizedMessage());
			throw e;
		}
	}

	/**
	 * Writes an audit entry keyed by this prism's PATS id.
	 * 
	 */
	private void logAction(String action, String message) {
		Audit.logMessages(getLimits().getPATSId(), action, message);
	}
	
    
	/**
	 * Builds a text tree of the order hierarchy, one line per node and deeper tabs for each level.
	 * The levels are this prism, each strategy order, its principal and that principal's sub
	 * orders and their sub orders, then each shadow leg with its sub orders. Per-leg exposure
	 * figures come last.
	 */
	public String getTemplateName() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Prism Order (").append(getLimits().getPATSId());
		buffer.append(") + St=");
		buffer.append(OrderInfo.getShortDescription(getLimits().getOrderState()));

		buffer.append("; Lots=");
		buffer.append(getLimits().getLots());
		buffer.append("; W/F=");
		buffer.append(getLimits().getWorkingLots()).append("/").append(getLimits().getFilledLots());
		buffer.append("\n");

		for (CompositeSpec child : children) {
			OrderInfo childInfo = child.getOrderInfo();
			buffer.append("\tVirtual Strategy Order (").append(childInfo.getPATSId());
			buffer.append(") + St=");
			buffer.append(OrderInfo.getShortDescription(childInfo.getOrderState()));

			buffer.append("; Lots=");
			buffer.append(childInfo.getLots());
			buffer.append("; W/F=");
			buffer.append(childInfo.getWorkingLots()).append("/").append(childInfo.getFilledLots());
			buffer.append("\n");

			// The parent spec of each child is cast to PrismPrincipalLeg to reach its limits and
			// sub orders.
			PrismPrincipalLeg principal = (PrismPrincipalLeg)child.getParentSpec();
			OrderInfo principalInfo = principal.getLimits();
			buffer.append("\t\tPrincipal Order (").append(principalInfo.getPATSId());
			buffer.append(", ").append(principal .getTradable().getFullDisplayName());
			buffer.append("); St=");
			buffer.append(OrderInfo.getShortDescription(principalInfo.getOrderState()));

			buffer.append("; Lots=");
			buffer.append(principalInfo.getLots());
			buffer.append("; W/F=");
			buffer.append(principalInfo.getWorkingLots()).append("/").append(principalInfo.getFilledLots());
			buffer.append("\n");

			for (Order subOrder : principal.getSubOrders()) {
				OrderInfo subInfo = subOrder.getOrderInfo();
				buffer.append("\t\t\tSub Principal Order (").append(subInfo.getPATSId());
				buffer.append("); St=");
				buffer.append(OrderInfo.getShortDescription(subInfo.getOrderState()));

				buffer.append("; Lots=");
				buffer.append(subInfo.getLots());
				buffer.append("; W/F=");
				buffer.append(subInfo.getWorkingLots()).append("/").append(subInfo.getFilledLots());
				buffer.append("\n");

				// The list is untyped and may be null. Only elements that are Orders are printed.
				List subObjects2 = subOrder.getSubObjects();
				if (subObjects2 != null) {
					for (Object object : subObjects2) {
						if (object instanceof Order) {
							Order order2 = (Order)object;
							OrderInfo info2 = order2.getOrderInfo();
							buffer.append("\t\t\t\tPrism Sub Order (").append(info2.getPATSId());
							buffer.append("); St=");
							buffer.append(OrderInfo.getShortDescription(info2.getOrderState()));

							buffer.append("; Lots=");
							buffer.append(info2.getLots());
							buffer.append("; W/F=");
							buffer.append(info2.getWorkingLots()).append("/").append(info2.getFilledLots());
							buffer.append("\n");
						}
					}
				}
			}

			for (LegSpec shadowLeg : child.getLegs()) {
				OrderInfo shadowInfo = shadowLeg.getOrderInfo();
				buffer.append("\t\tShadow Order (").append(shadowInfo.getPATSId());
				buffer.append(", ").append(shadowLeg.getTradable().getFullDisplayName());
				buffer.append("); St=");
				buffer.append(OrderInfo.getShortDescription(shadowInfo.getOrderState()));

				buffer.append("; Lots=");
				buffer.append(shadowInfo.getLots());
				buffer.append("; W/F=");
				buffer.append(shadowInfo.getWorkingLots()).append("/").append(shadowInfo.getFilledLots());
				buffer.append("\n");

				for (Order order2 : shadowLeg.getSubObjects()) {
					OrderInfo info2 = order2.getOrderInfo();
					buffer.append("\t\t\tSub Shadow Order (").append(info2.getPATSId());
					buffer.append("); St=");
					buffer.append(OrderInfo.getShortDescription(info2.getOrderState()));

					buffer.append("; Lots=");
					buffer.append(info2.getLots());
					buffer.append("; W/F=");
					buffer.append(info2.getWorkingLots()).append("/").append(info2.getFilledLots());
					buffer.append("\n");
				}
			}
		}

		for (PrismLegStatus legStatus : legStatuses) {
			buffer.append("\tleg status ").append(legStatus.getTradable().getFullDisplayName()).append("\n");
			// Three exposure figures are printed: excluding nothing without inactive orders,
			// excluding nothing with inactive orders, and excluding the leg's own handler with
			// inactive orders.
			buffer.append("\t\t exposed lots: ").append(legStatus.getExposedLotsExcluding(null, false)).append("\n");
			buffer.append("\t\t exp with inact: ").append(legStatus.getExposedLotsExcluding(null, true)).append("\n");
			buffer.append("\t\t exp excl princ: ").append(legStatus.getExposedLotsExcluding(
					legStatus.getHandler(), true)).append("\n");
		}

		return buffer.toString();
	}

	/**
	 * Reports whether the price is in the hot zone. It returns false while no monitor exists.
	 */
	public boolean isSimulated() {
		if (priceTracker != null) {
			return priceTracker.isHotZone();
		}
		return false;
	}

	public boolean isHoldFlag() {
		return holdFlag;
	}

	public void setHoldFlag(boolean holdFlag) {
		this.holdFlag = holdFlag;
	}

	/**
	 * Amends the prism and passes the amendment on to each leg's strategy order.
	 * 
	 */
	void amendOrder(OrderAmendment amendment) throws OrderException {
		// The amendment is applied first so that its lots can be checked. Any OrderException from
		// the check, from a child amend or from resubmission restores a copy of the old info
		// carrying the error message, then rethrows.
		PrismOrder2 oldInfo = getLimits();
		listener.logAmend(amendment);
		try {
			int oldState = oldInfo.getOrderState();
			// A new info object is returned, so oldInfo is kept intact for the error path.
			PrismOrder2 newState = oldInfo.amend(amendment);
			setOrderInfo(newState);

			// Keeps the amended fields but the old state, so a successful amendment leaves this
			// order's state unchanged.
			PrismOrder2 temp = newState.copy();
			temp.setOrderState(oldState);

			// A lots value of -1 skips the fill check. Example: amended lots 4 with a leg ratio of
			// 2 allows at most 8 filled lots on that leg, so 9 fails the amendment.
			if (amendment.getLots() != -1) {
				for (PrismLegStatus legStatus : legStatuses) {
					// Looks up the strategy leg through the inherited tradable field, so its
					// volume ratio can be read.
					PrismStrategyLeg leg = tradable.getLeg(legStatus.getTradable());
					// Leg fills are compared here against the amended prism lots scaled by the
					// leg's volume ratio.
					int filledLot = legStatus.getFilledLots(); 

					if(  filledLot > amendment.getLots()*leg.getVolumeRatio()){
						String msg = "Prism Amendment Failed! Filled volume higher than target lots "+leg.getTradable().getFullDisplayName();
						OrderException e = new OrderException(msg);
						throw e;
					}
				}
			}



			for (CompositeSpec child : children) {
				((PrismStrategyOrder)child).amend(amendment);  
			}

			setOrderInfo(temp);

			// Hand each strategy order back to the execution algorithm.
			for (CompositeSpec child : children) {
			
					PrismStrategyOrder childOrder = (PrismStrategyOrder) child;
					// Every child is handed back to the execution algorithm once all children are
					// amended.
					legController.submitOrder(childOrder);
			}
			priceTracker.isHotZone();
			updateSequence();

		}
		catch (OrderException e) {
			PrismOrder2 errorInfo = oldInfo.copy();
			errorInfo.setReason(e.getMessage());
			setOrderInfo(errorInfo);
			throw e;
		}
	}



	@Override
	public String getDescription() {
		return "Prism";
	}

	/**
	 * Copies the first child's sequence into this order's timeout. The value is written on the
	 * current info object directly, not through setOrderInfo. With no children it does nothing.
	 */
	private void updateSequence() {
		if (children == null || children.size() == 0) {
			return;
		}
		PrismStrategyOrder firstOrder = (PrismStrategyOrder)children.get(0);
		firstOrder.getLimits().getSequence();
		getLimits().setTimeout(firstOrder.getLimits().getSequence());
	}

	/**
	 * This will stop any and all orders and adjust the sequence
	 * 
	 * 
	 * @throws OrderException
	 */
	synchronized void stopOrder(String reason) throws OrderException {
		// The controller is started first. Children whose parent spec is null are skipped
		// entirely. allDone turns false if any principal still has working lots or any sub order
		// is incomplete.
		boolean allDone = true;

		legController.start();

		for (CompositeSpec child : children) {

			Order principal = child.getParentSpec();
			if (principal != null) {
				if (principal.getOrderInfo().getWorkingLots() > 0) {
					allDone = false;
				}
				if (!child.getOrderInfo().isCompleted()) {
					((PrismStrategyOrder)child).cancel(reason);
				}
			}
		}

		for (Order order: getSubOrderItems()) {
			if (!order.getOrderInfo().isCompleted()) {
				allDone = false;
			}
		}

		// While anything is still working, the state becomes 9 and each incomplete sub order is
		// locked in the order manager. Otherwise the state becomes 5 without fills or 6 with
		// fills.
		if (allDone == false) {
			changeState(9);
			for (Order order:getSubOrderItems()) {
				if (!order.getOrderInfo().isCompleted()) {
					session.getOrderManager().setOrderLocked(order, true);
				}
			}
		}
		else if (legList.getSize() == 0) {
			changeState(5);
		}
		else {
			changeState(6);
		}

		updateSequence();
	}

	/**
	 * Unlike stopOrder, this stops the incomplete children rather than cancelling them. It then
	 * lets refreshState derive the resulting state.
	 */
	void stopChildren(String reason) throws OrderException {
		legController.start();

		for (CompositeSpec child : children) {
			if (!child.getOrderInfo().isCompleted()) {
				((PrismStrategyOrder)child).stop(reason);
			}
		}
		updateSequence();
		refreshState();
	}

	/**
	 * Builds the message with a fallback to a fixed key, stops the children, then posts an ALERT.
	 * A failure is audited and logged but never rethrown.
	 */
	void onExternalCancel() {
		try {
			String message;

			try {
				message = java.text.MessageFormat.format(
						bundle.getString("VS_ORDER_STOPPED_EXTERNAL_CANCELLATION"),
						getLimits().getPATSId());
			}
			catch (MissingResourceException mre) {
				message = "VS_ORDER_STOP";
			}

			stopChildren(message);
			MessageCenter.getInstance().post(new Message(
					Message.MessageSeverity.ALERT, "PRISM", message));
			logger.error(message);
		}
		catch (OrderException e) {
			logAction("Error     ", e.getLocalizedMessage());
			logger.error("error", e);
		}
	}

	/**
	 * Returns the live composite of every child's fills, not a copy.
	 */
	@Override
	public ListModel getFills() {
		return legList;
	}

	public List<CompositeSpec> getStrategyLegs() {
		return children;
	}

	/**
	 * True as soon as any strategy order has a filled shadow. Always false when there are no
	 * children.
	 */
	public boolean isPrismEnabled() {
		for (CompositeSpec strategy : children) {
			if (((PrismStrategyOrder)strategy).hasFilledShadow()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scales every leg's fills to a common base and reports whether any two differ. Example:
	 * ratios 1 and 2 give a multiplier of 2. Fills 3 and 6 both scale to 6, so there is no
	 * mismatch, while fills 3 and 5 scale to 6 and 5, which is a mismatch. A single leg never
	 * mismatches.
	 */
	public boolean hasLegMismatch() {
		int prevLots = -1;

		// normalise the filled lots by multiplying by the product of ALL the
		// ratios and dividing by the leg's own ratio
		int normalMultiplier = 1;
		for (PrismLegStatus legStatus : legStatuses) {
			normalMultiplier *= legStatus.getVolRatio();
		}

		for (PrismLegStatus legStatus : legStatuses) {

			int lots = legStatus.getFilledLots() * normalMultiplier
			/ legStatus.getVolRatio();

			if (prevLots != -1 && lots != prevLots) {
				return true;
			}

			prevLots = lots;
		}
		return false;
	}

	@Override
	public int getSubObjectCount() {
		return subObjects.size();
	}

	/**
	 * This and getSubOrderItems return the same live subObjects list.
	 */
	public ArrayList<Order> getSubOrders() {
		return subObjects;
	}

	public ArrayList<Order> getSubOrderItems() {
		return subObjects;
	}

	@Override
	public ListModel getLogicalFills() {
		return getFills();
	}

	@Override
	public boolean isGotoMarketAllowed() {
		return false;
	}

	@Override
	public Order getParentOrder() {
		return null;
	}

	/**
	 * Any event from a child or sub order recomputes fills before state, so refreshState sees the
	 * new filled lots. Only an ExpiryStatus event also copies the child's expiry onto this order.
	 */
	@Override
	public synchronized void propertyChange(PropertyChangeEvent evt) {
		updateFilledLots();
		refreshState();

		if (evt.getPropertyName().equals("ExpiryStatus")) {
			Object newValue = evt.getNewValue();
			if (newValue instanceof ExpiryStatus) {
				setExpiryStatus((ExpiryStatus)newValue);
			}
		}
	}

	public PrismOrderSpecification getOrder() {
		return order;
	}

	/**
	 * Uses the first registered sub order's entry time when one exists, and the inherited time
	 * otherwise.
	 */
	@Override
	public Date getTimeEntered() {
		if (subObjects.size() == 0) {
			return super.getTimeEntered();
		}
		else {
			return subObjects.get(0).getTimeEntered();
		}
	}

	/**
	 * Registers the order as a sub object and clears the hold flag. It listens for orderInfo and
	 * ExpiryStatus changes. Fills and state are recomputed only once every leg has been placed.
	 */
	void cancel(Order order) {
		subObjects.add(order);
		setHoldFlag(false);

		order.addPropertyChangeListener("orderInfo", this);
		order.addPropertyChangeListener("ExpiryStatus", this);

		firePropertyChange("subObjects", -1, 1);

		if (allLegsPlaced) {
			updateFilledLots();
			refreshState();
		}
	}

	// ================================= hot zone methods ================================

	public synchronized void updatePrices(final PrismPriceHolder myPrices, 
			final PrismPriceHolder[] legPrices) {

		// The synchronized lock covers only scheduling. The monitor, legPrices and the children
		// are updated later on the event thread, so getLegPrices may return the previous array
		// until then.
		SwingUtilities.invokeLater(new Runnable() { @Override public void run() {
			priceTracker.updatePrices(myPrices); 

			PrismOrder.this.legPrices = legPrices;

			for (CompositeSpec child:children) {
				PrismStrategyOrder order = (PrismStrategyOrder)child;
				order.onPricesChanged(legPrices);
			}	
		}});
	}

	public PrismPriceHolder[] getLegPrices() {
		return legPrices;
	}

	/**
	 * Returns the hot zone monitor that also drives isSimulated.
	 */
	public HotZoneMonitor getTemplate() {
		return priceTracker;
	}

	/**
	 * Stops the prism when an order was cancelled by another user
	 * or by SARA.
	 * 
	 */
	public boolean checkExternalCancel(OrderInfo info) {
		// Only a cancelled order outside state 16 is considered. It counts as external when its
		// user differs from the local user, ignoring case, or its reason contains the SARA text. A
		// cancel with a null user and a null reason returns false.
		if (info.isCancelled() && info.getOrderState() != 16) {
			String reason = info.getReason();
			String user = info.getUser();
			String localUser = order.getUser() == null ? session.getVersion() : order.getUser();
			if ((user != null && !user.equalsIgnoreCase(localUser) 
					|| (reason != null && reason.contains("Cancelled by SARA")))) {
				onExternalCancel();
				return true;
			}
		}
		return false;
	}

	public String describeLeg(int legNo) {
		PrismLegStatus legStatus = legStatuses[legNo];
		int filled = legStatus.getFilledLots();
		int working = legStatus.getExposedLotsExcluding(null, false);
		int inactive = legStatus.getExposedLotsExcluding(null, true);
		StringBuilder buffer = new StringBuilder();
		buffer.append("W").append(working-filled);
		buffer.append("F").append(filled);
		if (inactive > working) {
			buffer.append("I").append(inactive-working);
		}
		return buffer.toString();
	}

	public PrismOrderLogger getStrategyListener() {
		return listener;
	}

	/**
	 * Every info installed here is checked afterwards. Once the order is completed with legs
	 * filled out of ratio, a legged message is posted.
	 */
	@Override
	protected void setOrderInfo(PrismOrder2 orderInfo) {
		super.setOrderInfo(orderInfo);

		if (orderInfo.isCompleted() && hasLegMismatch()) {
			notifyLegged();
		}
	}

	/**
	 * Posts an INFO message naming this order's PATS id. The bundle lookup has no missing-key
	 * fallback.
	 */
	private void notifyLegged() {
		String message = MessageFormat.format(
				bundle.getString("PRISM_ORDER_LEGGED"), getLimits().getPATSId());
		MessageCenter.getInstance().post(new Message(
				Message.MessageSeverity.INFO, "PRISM", message));
	}

	@Override
	public void setZombie(Zombie zombie) {
		this.zombie = zombie;
	}

	@Override
	public ExpiryStatus getExpiryStatus() {
		return this.expiryStatus;
	}

	/**
	 * Registers this order as a session expiry listener only when the new status is EXPIRED, then
	 * fires the change with the old and new values.
	 */
	@Override
	public void setExpiryStatus(ExpiryStatus expired) {
		ExpiryStatus oldValue = this.expiryStatus;
		this.expiryStatus = expired;

		if (this.expiryStatus == ExpiryStatus.EXPIRED) {
			session.addExpiryListener(this);
		}
		super.firePropertyChange("ExpiryStatus", oldValue, this.expiryStatus);
	}

	/**
	 * Removes this order from the order manager, then drops every property change listener
	 * registered on it.
	 */
	@Override
	public void removeExpired() {
		session.getOrderManager().removeOrder(this);
		super.removeAllPropertyChangeListeners();
	}

	/**
	 * Falls back to the default text only while no order info is present.
	 */
	@Override
	public String toString() {
		OrderInfo limits = getLimits();
		if (limits != null) {
			return limits.getPATSId();
		}
		return super.toString();
	}
	

	/**
	 * Returns the same live list as getSubOrders.
	 */
	@Override
	public AbstractList getSubObjects() {
		return getSubOrders();
	}

	public PrismStrategy getPrismTradable() {
		return super.getTradable();
	}

}
