/*
 * Manages the principal leg of one virtual strategy inside a prism order. It keeps a sequence of
 * principal sub-orders, of which only the newest is current, and rolls their lots, fills and
 * states up into its own order info. The execution algorithm drives it through amend(), which
 * hides the leg, cancels the principal, places a new one or amends the live one. In turn, a child
 * completing in childOrderChange hands control back to the algorithm. Orders passed through
 * addSubOrder are registered with the composite fills model, the shared leg status and the
 * enclosing prism order, and cancelRequested blocks further replacement once cancel has begun.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.Exchange;
import com.peltalor.api.Fill;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderDelegate;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.VirtualStrategyPrincipalOrder;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.util.CompositeListModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * Acts as the OrderDelegate of its own principal children, so a manual amend or go-to-market is
 * refused and a user cancel escalates to the whole prism order.
 */
public class ClientVSPrincipalOrder extends AbstractOrder<Tradable> implements
		VirtualStrategyPrincipalOrder, OrderDelegate, ParentOrder {

	/**
	 * Null before the first placement; otherwise either a real order or a local PrismHiddenOrder
	 * placeholder.
	 */
	private Order currentPrincipalOrder;
	private ClientVSOrder parentOrder;
	private ClientPrismOrder prismOrder;
	/**
	 * Concatenates the logical fills of every order passed through addSubOrder, so getFills spans
	 * all principals of this leg.
	 */
	private CompositeListModel fills = new CompositeListModel();
	private static Logger logger = Logger
			.getLogger(ClientVSPrincipalOrder.class);
	private Session session;
	private PrismExecutionAlgorithm algorithm;
	/**
	 * Together with distance, decides in createPrincipalOrder whether a new principal becomes a
	 * local hidden placeholder instead of a real order.
	 */
	private boolean hiddenInColdzone;
	/**
	 * Shared with the other orders on the same strategy leg; lot calculations subtract what those
	 * orders expose from the leg total.
	 */
	private PrismLegStatus legStatus;
	private static ResourceBundle bundle = ResourceBundle
			.getBundle("com.peltalor.api.prism.prism");
	private OrderManager orderManager;
	private PrismStrategyLeg prismStrategyLeg;
	private TradeDistance distance;
	/**
	 * Set only by cancel and never cleared in this class; amend, childOrderChange,
	 * calculateOrderState and parkOrderDueToInvalidPrice all consult it.
	 */
	private boolean cancelRequested = false;
	private OrderSpecification orderSpec;
	private String roleName;

	@Override
	public String getRoleName() {
		// Built once on first use, e.g. leg number 2 gives "principal2".
		if (roleName == null)
			roleName = "principal" + prismStrategyLeg.getLegNumber();
		return roleName;
	}

	public ClientPrismOrder getPrismOrder() {
		return prismOrder;
	}

	void cancel(String reason) throws OrderException {
		// The algorithm is turned off first so that child completions triggered by the cancels
		// below cannot place a replacement principal.
		algorithm.turnOff();
		cancelRequested = true; // ensures that when principal orders complete
								// it doesnt replace them.
		boolean cancelledOrder = false;

		// Hidden placeholders are cancelled locally, completed orders are skipped, and only live
		// orders go through the prism order's cancel path.
		for (Order order : getSubOrders()) {
			if (order instanceof PrismHiddenOrder) {
				((PrismHiddenOrder) order).cancel();
			} else if (order.getOrderInfo().isCompleted()){
				//do nothing
			} else {
				prismOrder.cancelOrder(order, "Principal Cancelled: " + reason);
				cancelledOrder = true;
			}
		}

		// With nothing live cancelled, no child callback will arrive to settle the state, so it is
		// derived here: state 4 and its reason are copied from the current principal, otherwise 8
		// when fully filled, 6 when partly filled, 5 when unfilled. For example, 10 lots with 3
		// filled gives 6.
		if (!cancelledOrder) { // If no orders were cancelled, then it is
								// effectively complete
			if (currentPrincipalOrder != null
					&& currentPrincipalOrder.getOrderInfo().getOrderState() == 4)
				setOrderState(4, currentPrincipalOrder
						.getOrderInfo().getReason());
			else if (getOrderInfo().getLots() == getOrderInfo().getFilledLots()) {
				setOrderState(8, null);
			} else if (getOrderInfo().getFilledLots() > 0)
				setOrderState(6, null);
			else
				setOrderState(5, null);
		}
	}

	int getFillsFromPrincipalOrders() {
		int fills = 0;
		for (Order order : getSubOrders()) {
			fills += order.getOrderInfo().getFilledLots();
		}
		return fills;
	}

	/**
	 * Compares with equals, so only the current principal's fills are left out of the sum.
	 */
	protected int getFillsFromPreviousPrincipalOrders() {
		int fillsFromPreviousPrincipalOrders = 0;
		for (Order order : getSubOrders()) {
			if (!order.equals(currentPrincipalOrder))
				fillsFromPreviousPrincipalOrders += order.getOrderInfo()
						.getFilledLots();
		}
		return fillsFromPreviousPrincipalOrders;
	}

	/**
	 * Swaps the live principal for a hidden placeholder of the same working size. It returns early
	 * when the leg is already hidden, completed, cancelling, the current principal is in state 4,
	 * or a principal exists with no working lots.
	 */
	protected void parkOrderDueToInvalidPrice() {
		if (currentPrincipalOrder instanceof PrismHiddenOrder)
			return;
		if (getOrderInfo().isCompleted())
			return;
		if (currentPrincipalOrder != null
				&& currentPrincipalOrder.getOrderInfo().getOrderState() == 4)
			return;
		if (cancelRequested)
			return;
		if (currentPrincipalOrder!= null && getOrderInfo().getWorkingLots() == 0)
			return;

		TraderAccount traderAccount = parentOrder
				.getTraderAccount(prismStrategyLeg);
		// The placeholder carries the leg's current working lots and reference, using an empty
		// reference when none is set.
		OrderSpecification spec = new OrderSpecification(buySell, tradable,
				traderAccount, session.getDataSource()
						.getExchangeById(4)
						.getOrderType(OrderType.ORDER_TYPE_PRISM), null, null,
				getOrderInfo().getWorkingLots(), true, 0, null, getOrderInfo()
						.getReference() == null ? "" : getOrderInfo()
						.getReference());
		// The user from the constructor's spec takes precedence over the one in the rolled-up
		// order info.
		spec.setUser((orderSpec != null) ? orderSpec.getUser() : getOrderInfo()
				.getUser());
		PrismHiddenOrder hidden = new PrismHiddenOrder(spec, this);
		// A failed cancel of the old principal is audited and logged, but the placeholder still
		// becomes current.
		try {
			if (currentPrincipalOrder != null
					&& !currentPrincipalOrder.getOrderInfo().isCompleted())
				prismOrder.cancelOrder(currentPrincipalOrder,
						"invalid price");
		} catch (OrderException e) {
			audit("Error     ",e.getLocalizedMessage());
			logger.warn("Order was not placed", e);
		}

		currentPrincipalOrder = hidden;
		addSubOrder(currentPrincipalOrder);

		firePropertyChange("subObjects", -1, 1);
	}

	/**
	 * Precedence: state 4 on the current principal wins; during a cancel the result is 9 while
	 * lots still work, else 5, 6 or 8 by fills; then 10 while the principal is pending; then 8
	 * when nothing is left to go, 3 when unfilled, 7 when partly filled. Example: lotsToGo 0 and 5
	 * filled gives 8.
	 */
	private int calculateOrderState(OrderInfo currentPrincipalOi) {
		int lotsToGo = getLotsToGo();
		int filledLots = getFilledLots();
		int requiredLots = getLotsToGo() + filledLots;
		if (currentPrincipalOi.getOrderState() == 4)
			return 4;
		else if (cancelRequested) {
			if (getWorkingLots() != 0)
				return 9;
			else {
				if (filledLots == 0)
					return 5;
				else if (lotsToGo > 0)
					return 6;
				else
					return 8;
			}
		} else if (currentPrincipalOi.isPending())
			return 10;
		else if (requiredLots == filledLots && lotsToGo == 0)
			return 8;
		else if (filledLots == 0)
			return 3;
		else
			return 7;
	}

	/**
	 * Does nothing if a previous principal is still live. Otherwise it tags the spec (the
	 * sub-order ID is the current count, so the first principal gets 0), places it through the
	 * order manager, registers it and audits the placement with its PATS id.
	 */
	void placeNewPrincipalOrder(ChildOrderSpecification orderSpec)
			throws OrderException {

		if (canPlaceNewPrincipal()) {
			addOrderLevelDetails(orderSpec, subOrders.size());
			currentPrincipalOrder = orderManager.placeOrder(orderSpec);
			addSubOrder(currentPrincipalOrder);

			parentOrder
					.getParentOrder()
					.getAudit()
					.auditPrincipalPlacement(orderSpec,
							currentPrincipalOrder.getOrderInfo().getPATSId());
		}
	}

	/**
	 * Make sure that all previous principal sub-orders are completed before
	 * allowing another one to be created. This prevents over fills
	 */
	private boolean canPlaceNewPrincipal() {
		// Any sub-order that is neither inactive nor completed blocks placement.
		boolean canPlace = true;
		for (Order order : subOrders) {
			OrderInfo orderInfo = order.getOrderInfo();
			if (!orderInfo.isInactive() && !orderInfo.isCompleted())
				canPlace = false;
		}
		return canPlace;
	}

	/**
	 * The order is added to leg status and subOrders before childOrderChange runs, so the roll-up
	 * and exposure figures already include it; the null old info skips the shadow-price reset
	 * there.
	 */
	private void addSubOrder(Order order) {
		fills.addModel(order.getLogicalFills());
		legStatus.addOrder(order);
		subOrders.add(order);
		childOrderChange(order, null, order.getOrderInfo());
		parentOrder.getParentOrder().addSubOrder(order);
	}

	/**
	 * A missing order is only logged; it is still removed from the leg status.
	 */
	private void removeSubOrder(Order order) {
		boolean result = subOrders.remove(order);
		if (!result)
			logger.error("Could not find the old principal order."
					+ order.getOrderInfo().getPATSId());
		legStatus.removeOrder(order);
	}

	@Override
	public Order getCurrentPrincipal() {
		return currentPrincipalOrder;
	}

	@Override
	public ArrayList<Order> getSubOrders() {
		return subOrders;
	}

	@Override
	public ClientVSOrder getParentOrder() {
		return parentOrder;
	}

	@Override
	public ListModel getFills() {
		return fills;
	}

	@Override
	public boolean isManaged() {
		return true;
	}

	@Override
	public boolean isHidden() {
		return currentPrincipalOrder instanceof PrismHiddenOrder;
	}

	@Override
	public ListModel getLogicalFills() {
		return getFills();
	}

	@Override
	public boolean isGotoMarketAllowed() {
		return false;
	}

	int getFilledLots() {
		int result = 0;
		for (Order order : subOrders)
			result += order.getOrderInfo().getFilledLots();
		return result;
	}

	int getWorkingLots() {
		int result = 0;
		for (Order order : subOrders)
			result += order.getOrderInfo().getWorkingLots();
		return result;
	}

	/**
	 * Leg total is prism lots times the leg's volume ratio, less lots exposed by the leg's other
	 * orders, but never below what is already filled. Example: 10 lots at ratio 2 is 20; with 8
	 * exposed elsewhere it gives 12; with 15 filled it gives 15.
	 */
	int getLots() {
		int total = prismOrder.getOrderInfo().getLots()
				* prismStrategyLeg.getVolumeRatio();
		int volumeUsedElsewhere = legStatus.getExposedLotsExcluding(this, true);
		int lots = total - volumeUsedElsewhere;
		int filledLots = getFilledLots();
		if (lots < filledLots)
			lots = filledLots;
		return lots;
	}

	/**
	 * With a spec it builds fresh info labelled with the parent's PATS id and the spec user (or
	 * the session version); without one it clones the current info. Either way, lots, working and
	 * filled lots are recomputed from the sub-orders, and the state, reason and fallback price
	 * come from the current principal.
	 */
	ClientPrismOrderInfo createNewOrderInfo(OrderSpecification spec) {

		ClientPrismOrderInfo result;
		if (spec != null)
			result = new ClientPrismOrderInfo(spec,
					"Principal ("
							+ getParentOrder().getOrderInfo().getPATSId() + ")",
					(spec.getUser() != null) ? spec.getUser() : session
							.getVersion());
		else
			result = (ClientPrismOrderInfo) getOrderInfo().clone();

		result.setLots(getLots());
		result.setWorkingLots(getWorkingLots());
		result.setFilledLots(getFilledLots());
		if (spec != null)
			result.setPrice(spec.getPrice());
		if (currentPrincipalOrder != null) {
			OrderInfo orderInfo = currentPrincipalOrder.getOrderInfo();
			result.setState(calculateOrderState(orderInfo));
			result.setReason(orderInfo.getReason());
			if (result.getPrice() == null)
				result.setPrice(orderInfo.getPrice());
		}
		return result;
	}

	/**
	 * Recomputes the roll-up first, then overrides state and, if given, reason.
	 */
	private void setOrderState(int state, String reason) {
		ClientPrismOrderInfo info = createNewOrderInfo(null);
		if (reason != null)
			info.setReason(reason);
		info.setState(state);
		updateOrderInfo(info);
	}

	/**
	 * A missing bundle key falls back to the key name itself, so the audit entry is still written.
	 */
	void auditAmendPrincipal(Order order, OrderAmendment amendment) {
		StringBuffer message = new StringBuffer(150);
		try {
			OrderInfo orderInfo = order.getOrderInfo();
			message.append(MessageFormat.format(bundle
					.getString("PRINCIPAL_SUB_AMEND"), orderInfo.getPATSId(),
					amendment.toString(), legStatus
							.getExposedLotsExcluding(order, false)));
		} catch (MissingResourceException ex) {
			message.append("PRINCIPAL_SUB_AMEND");
		}
		audit("Amend Order",message.toString());
	}

	private void audit(String type, String message) {
		// Entries are filed under the enclosing prism order's PATS id.
		PrismAuditWriter.push(parentOrder.getParentOrder().getOrderInfo().getPATSId(), type, message);
	}

	@Override
	public void amend(Order order, OrderAmendment amendment)
			throws OrderException {
		throw new OrderException(
				"Cannot manually amend the principal leg of the prism.");
	}

	@Override
	public void cancel(Order order) throws OrderException {
		parentOrder.getParentOrder().cancel(
				"Principal order " + order.getOrderInfo().getPATSId()
						+ " cancelled by user");
	}

	@Override
	public void gotoMarket(Order order) throws OrderException {
		throw new OrderException("Cannot send a principal leg to market");
	}

	/**
	 * Passing null excludes nothing, so all exposure on the leg, including this order's, is
	 * subtracted.
	 */
	int calculateAdditionLotsRequiredForNewPrincipal() {
		return prismOrder.getOrderInfo().getLots()
				* prismStrategyLeg.getVolumeRatio()
				- legStatus.getExposedLotsExcluding(null, true);
	}

	@Override
	public void childOrderChange(Order child, OrderInfo oldOrderInfo,
			OrderInfo newOrderInfo) {
		// A child leaving state 10 means the pending request has resolved, so the parent's
		// alternative shadow prices are cleared.
		if (oldOrderInfo != null
				&& oldOrderInfo.getOrderState() == 10
				&& !newOrderInfo.isPending())
			parentOrder.clearAllAlternativeShadowPrices();

		updateOrderInfo(createNewOrderInfo(null));
		// If the prism order treats the change as an external cancellation, the algorithm is not
		// asked to react.
		if (parentOrder.getParentOrder().checkForExternalCancellations(
				newOrderInfo))
			return;

		// A completed child while not cancelling lets the algorithm decide on a replacement; its
		// errors are only audited.
		if (!cancelRequested && newOrderInfo.isCompleted()) {
			try {
				algorithm.adjustPrincipalOrder(parentOrder);
			} catch (OrderException e) {
				audit("Error     ",e.getLocalizedMessage());
			}
		}

	}

	@Override
	public void amendFailures(Order order, int oldFailureCount,
			int newFailureCount) {
		// The fourth consecutive failure (count above 3) stops the strategy.
		if (newFailureCount > 3)
			parentOrder.stopOrderDueToAmendmentFailure(newFailureCount, order
					.getOrderInfo().getPATSId(), order.getOrderInfo()
					.getReason());
	}

	/**
	 * Counts fills from the fill lists, whereas getFilledLotsFromOrderInfo counts them from each
	 * order's reported filled lots.
	 */
	int getFilledLotsFromFills() {
		int result = 0;
		for (Order order : subOrders) {
			ListModel fills = order.getLogicalFills();
			for (int i = 0; i < fills.getSize(); i++) {
				Fill fill = (Fill) fills.getElementAt(i);
				result += fill.getLots();
			}
		}
		return result;
	}

	int getFilledLotsFromOrderInfo() {
		int result = 0;
		for (Order order : subOrders) {
			result += order.getOrderInfo().getFilledLots();
		}
		return result;
	}

	public boolean isCancelRequested() {
		return cancelRequested;
	}

	
	/**
	 * @return true if the price of the principal order was amended
	 */
	public synchronized boolean amend(int workingVolume, Price price) throws OrderException {
		// If anything is going on, we dont want changes.
		if (isCancelRequested() || algorithm.isTurnedOff())
			return false;

		// if we have filled more than the new working volume we need to stop
		// filling
		if (workingVolume > getLotsToGo())
			workingVolume = Math.max(getLotsToGo(), 0);

		// A null price with volume to work hides the leg when the prism spec hides in the cold
		// zone, then continues to the steps below.
		if (price == null && workingVolume > 0) {
			ClientPrismOrder prismOrder = getParentOrder().getParentOrder();
			if (prismOrder.getPrismSpecification().isHiddenInColdZone())
				hide();
		}

		else if (price != null && workingVolume == getWorkingLots()
				&& currentPrincipalOrder != null
				&& price.equals(currentPrincipalOrder.getOrderInfo().getPrice())) {
			// Same volume and price as the live principal: only the roll-up is refreshed.
			updateOrderInfo(createNewOrderInfo(null));
			return false;
		}

		// Zero volume cancels a live real principal; hidden placeholders need no exchange cancel.
		if (workingVolume <= 0 && currentPrincipalOrder != null
				&& !(currentPrincipalOrder instanceof PrismHiddenOrder)
				&& !currentPrincipalOrder.getOrderInfo().isCompleted())
			session.getOrderManager().cancel(currentPrincipalOrder, true);

		if (workingVolume > 0) {
			int totalLots = workingVolume + getFilledLots();
			ClientPrismOrderInfo info = ((ClientPrismOrderInfo) getOrderInfo())
					.getCopy();

			// State 10 with the new working volume and price is published before any order is
			// sent.
			info.setState(10);
			info.setLots(getLots());
			info.setWorkingLots(workingVolume);
			info.setPrice(price);
			updateOrderInfo(info);

			// A new principal is needed when there is none, it is completed, or it is only a
			// hidden placeholder. Its account, reference, big reference and user come from the
			// constructor's spec.
			if (currentPrincipalOrder == null
					|| currentPrincipalOrder.getOrderInfo().isCompleted()
					|| currentPrincipalOrder instanceof PrismHiddenOrder) {
				info.setState(3);
				ChildOrderSpecification specification = new ChildOrderSpecification(
						this,
						getBuySell(),
						getTradable(),
						orderSpec.getTraderAccount(),
						tradable.getExchange().getOrderType(
								2), price, null,
						workingVolume, info.getOpenClose(), null, orderSpec
								.getReference());
				specification.setBigReference(orderSpec.getBigReference());
				specification.setAmendableFields(0);
				specification.setManaged(true);
				specification.setUser(orderSpec.getUser());
				createPrincipalOrder(specification);

			} else {
				// The amended total is what the principal already filled plus the new working
				// volume, e.g. 3 filled and 4 working gives 7.
				int lots = currentPrincipalOrder.getOrderInfo()
						.getFilledLots()
						+ workingVolume;
				OrderInfo oi = currentPrincipalOrder.getOrderInfo();
				//Amendment in the principal order
				boolean isPriceAmended = price!=null?!price.equals(oi.getPrice()):false;
				if (isPriceAmended ||  lots != oi.getLots()) {
					// On BTEC exchanges the principal is cancelled instead of amended; its
					// completion later reaches childOrderChange, which hands control back to the
					// algorithm.
					if (currentPrincipalOrder.getTradable().getExchange()
							.getExchangeBehaviour() == Exchange.ExchangeBehaviour.BTEC) {
						prismOrder.cancelOrder(currentPrincipalOrder,
								"Principal order is cancelled for amendment");
						prismOrder.setAutoCancelled(true);
					} else {
						OrderAmendment amendment = new OrderAmendment(
								orderSpec.getTraderAccount(), 
								price, 
								null,
								lots, 
								orderSpec.getOpenClose());
						amendment.setUser(orderSpec.getUser());
						session.getOrderManager().amend(currentPrincipalOrder,
								amendment, true);
					}
				}
				// Reports true only for a price change, including the BTEC cancel path, even when
				// the lots changed as well.
				return isPriceAmended;
			}
		}
		return false;
	}

	void hide() throws OrderException {
		Order old = currentPrincipalOrder;
		if (currentPrincipalOrder != null
				&& !currentPrincipalOrder.getOrderInfo().isInactive()) {
			// Deactivation returns an order object, and that object becomes current.
			currentPrincipalOrder = session.getOrderManager()
					.deactivateOrder(currentPrincipalOrder,
							InactiveType.LOCAL_INACTIVE);
		}
		// Only a newly returned order object is registered, so repeated calls do not add
		// duplicates.
		if (old != currentPrincipalOrder) {
			addSubOrder(currentPrincipalOrder);
		}
	}

	private void unhide() throws OrderException {
		Order old = currentPrincipalOrder;
		if (currentPrincipalOrder != null
				&& currentPrincipalOrder.getOrderInfo().isInactive()) {
			// Activation returns an order object, which becomes current and is registered if it
			// differs.
			currentPrincipalOrder = session.getOrderManager().activateOrder(
					currentPrincipalOrder);
		}
		if (old != currentPrincipalOrder) {
			addSubOrder(currentPrincipalOrder);
		}
	}

	/**
	 * Unlike getLots, this can go negative when fills and exposure elsewhere exceed the leg total;
	 * amend clamps working volume to this, never below zero.
	 */
	public int getLotsToGo() {
		// Example: 20 lots for the leg, 8 exposed elsewhere and 15 filled gives -3.
		int totalVolume = parentOrder.getParentOrder().getOrderInfo().getLots()
				* prismStrategyLeg.getVolumeRatio();
		int filledLots = getFilledLots();
		int usedElsewhere = legStatus.getExposedLotsExcluding(this, true);
		return totalVolume - usedElsewhere - filledLots;
	}

	ClientVSPrincipalOrder(OrderSpecification spec,
			ClientVSOrder parent, PrismStrategyLeg leg, Session session,
			TradeDistance distance, PrismExecutionAlgorithm algorithm,
			boolean hiddenInColdzone, PrismLegStatus legStatus,
			PrismAuditer audit) {
		super(spec, audit);
		// Marks the order synchronous.
		setSynchronous(true);
		this.orderSpec = spec;
		this.prismStrategyLeg = leg;
		this.session = session;
		this.algorithm = algorithm;
		this.hiddenInColdzone =hiddenInColdzone;
		this.legStatus = legStatus;
		this.orderManager = session.getOrderManager();

		this.distance = distance;
		this.parentOrder = parent;
		// prismOrder and the leg-status registration must be in place before createNewOrderInfo,
		// because getLots reads both.
		this.prismOrder = parentOrder.getParentOrder();
		legStatus.setPrincipal(this);

		updateOrderInfo(createNewOrderInfo(spec));
	}

	private void createPrincipalOrder(ChildOrderSpecification orderSpec)
			throws OrderException {

	// Outside the hot zone with cold-zone hiding on, the principal is only a local placeholder and
	// nothing reaches the exchange.
	if( (!distance.isInHotzone() && hiddenInColdzone) ||orderSpec==null)
			currentPrincipalOrder = new PrismHiddenOrder(orderSpec,this);
		else
			placeNewPrincipalOrder(orderSpec);

	}

	private void addOrderLevelDetails(OrderSpecification orderSpec,
			int subOrderID) {
		// The parent's position in the prism's strategy list, or the list size if it is not listed
		// yet, identifies the virtual strategy; the shadow leg ID is 0 and the principal flag is
		// "Y".
		int vsID = prismOrder.getVirtualStrategyOrders().indexOf(parentOrder);

		if (vsID < 0)
			vsID = prismOrder.getVirtualStrategyOrders().size();

		orderSpec.addAlgoValue(new AlgoValue<Integer>(
				ClientPrismOrder.VIRTUAL_STRATEGY_ID_TAG, vsID));
		orderSpec.addAlgoValue(new AlgoValue<String>(
				ClientPrismOrder.IS_PRINCIPAL_TAG, "Y"));
		orderSpec.addAlgoValue(new AlgoValue<Integer>(
				ClientPrismOrder.SHADOW_LEG_ID_TAG, 0));
		orderSpec.addAlgoValue(new AlgoValue<Integer>(
				ClientPrismOrder.SUB_ORDER_ID_TAG, subOrderID));
		orderSpec.addAlgoValue(new AlgoValue<Integer>(
				ClientPrismOrder.PRISM_LEG_NO_TAG, prismStrategyLeg
						.getLegNumber()));
	}

}
