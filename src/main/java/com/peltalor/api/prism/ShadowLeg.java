/*
 * Runs one leg of a strategy order whose child orders are placed only when triggerOrder is called,
 * and keeps its own order info (a PrismOrder2 limits object) in step with those children. Each
 * child is placed through the session's OrderManager. The class registers itself as that child's
 * property-change listener and fill-list listener, and propertyChange folds child fills and states
 * back into a copy of the limits, which is then stored. When a child's cancel was routed through
 * cancel(), its cancelled state makes this class re-send the unfilled lots as a market order.
 * State shared across calls is placedVolume, triggerPrice, the child list and ordersById.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.AmendableOrder;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.InactiveType;
import com.peltalor.api.LegSpec;
import com.peltalor.api.MiFID2Record;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderAmender;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.prism.audit.Audit;
import com.peltalor.util.CompositeListModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

class ShadowLeg extends CompoundOrder<Tradable> implements OrderAmender, LegSpec, PropertyChangeListener, ListDataListener {

    private PrismStrategyOrder strategy;
    private PrismExecutionAlgorithm recalcChecker;

    /**
     * Merges the fills of every child, because addSubOrder adds each child's fill model here.
     */
    private CompositeListModel fills = new CompositeListModel();
    private static Logger logger = Logger.getLogger(ShadowLeg.class);
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");

    private OrderManager orderManager;
    /**
     * Holds the children whose cancel came through cancel(). propertyChange uses membership to
     * choose between re-sending remaining lots and just updating completion.
     */
    private final HashMap<String, Order> ordersById = new HashMap<>();
    /**
     * This is a cumulative target: triggerOrder places only the excess of a requested volume over
     * this value.
     */
    private int placedVolume = 0; // amount triggered so far
    private PrismOrderSpecification request;
    private PrismLegStatus legStatus;
    private PrismStrategyLeg leg;
    /**
     * When false, shouldRecalc reports true for any non-null price without consulting
     * recalcChecker.
     */
    private boolean recalcEnabled = true;

    /**
     * Null until updatePrice sees the trigger reached. getTriggerPrice falls back to the limits
     * price while it is null.
     */
    private Price triggerPrice;
    private String shadowName;

    ShadowLeg(
	    PrismOrderSpecification request,
	    PrismStrategyOrder strategy,
	    PrismStrategyLeg leg,
	    Session session,
	    PrismExecutionAlgorithm recalcChecker,
	    PrismLegStatus legStatus,
	    PrismOrderLogger handler)
    {
	super(request, handler);
	this.strategy = strategy;
	this.recalcChecker = recalcChecker;
	this.leg = leg;
	this.request = request;
	this.legStatus = legStatus;

	// The limits are derived from the request and labelled with the strategy's id. When the
	// request has no user, the session version is used in its place.
	PrismOrder2 c1 = new PrismOrder2(request, "Shadow (" + strategy.getOrderInfo().getPATSId() + ")",
		request.getHotZoneSize(), request.getHotZoneRecalcValues(), request.getColdZoneRecalcValues(),
		request.getOffsetTicksValues(), request.getVolumeProtectionValues(), request.isInactive(),
		request.getUser() == null ? session.getVersion() : request.getUser());

	// State is set on the new limits before they are installed, so the first stored order info
	// already carries state 15.
	c1.setOrderState(15);
	setOrderInfo(c1);

	orderManager = session.getOrderManager();

	if (logger.isDebugEnabled()) {
	    logger.debug("A shadow order has been created by " + strategy.getOrderInfo().getPATSId() + " on " + tradable.getFullDisplayName());
	}
    }

    /**
     * Incomplete children are cancelled in one batch through the strategy's prism. The state
     * becomes 9 when any were cancelled, otherwise 5.
     */
    void cancelRemaining(String reason) throws OrderException {
	ArrayList list = new ArrayList();
	for (Order order : getSubObjects()) {
	    if (!order.getOrderInfo().isCompleted()) {
		list.add(order);
	    }
	}

	if (list.size() > 0) {
	    strategy.getPrism().cancelOrders(list, "Shadow order cancelled because " + reason);
	    setOrderState(9);
	} else {
	    setOrderState(5);
	}
    }

    void updateFromRequest(OrderAmendment amendment) throws OrderException {
	PrismOrder2 c1 = getLimits();
	c1 = c1.amend(amendment);
	// -1 means the lot count is unchanged. Otherwise lots scale by the leg's volume ratio; for
	// example, 4 lots with ratio 3 gives 12.
	if (amendment.getLots() != -1) {
	    c1.setLots(amendment.getLots() * leg.getVolumeRatio());
	}

	c1.setOrderState(15);
	// Any price in the amendment only triggers a price update, and the value used comes from
	// getShadowPrice, not from the amendment.
	if (amendment.getPrice() != null) {
	    c1.setPrice(getShadowPrice());
	}

	if (amendment.getReference() != null) {
	    c1.setReference(amendment.getReference());
	}

	if (amendment.getBigReference() != null) {
	    c1.setBigReference(amendment.getBigReference());
	}

	if (amendment.getOpenClose() != -1) {
	    // ignore for now
	}

	// The flag passed to propagate is true only when the leg has its own trader account, which
	// then also replaces the account on the limits.
	if (leg.getTraderAccount() != null) {
	    propagate(amendment, true, orderManager);
	    c1.setTraderAccount(leg.getTraderAccount());
	} else {
	    propagate(amendment, false, orderManager);
	}

	setOrderInfo(c1);
    }

    /**
     * A child counts as in the market if it still has working lots or its state is 1. Otherwise
     * the state reflects whether anything has filled.
     */
    void refreshState() {

	boolean inMarket = false;
	for (Order order : subObjects) {
	    if (order.getOrderInfo().getWorkingLots() <= 0
		    && order.getOrderInfo().getOrderState() != 1) continue;

	    inMarket = true;
	}

	if (inMarket) {
	    setOrderState(21);
	} else if (getLimits().getFilledLots() > 0) {
	    setOrderState(6);
	} else {
	    setOrderState(5);
	}
    }

    @Override
    public ListModel getFills() {
	return fills;
    }

    @Override
    public Order getParentOrder() {
	return strategy;
    }

    void triggerOrder(int volume, Price price) throws OrderException {
	// A null price falls back to the captured trigger price, or to the limits price if none was
	// captured.
	if (price == null) {
	    price = getTriggerPrice();
	}

	// volume is a cumulative total, so a value at or below what was already placed adds nothing.
	if (volume <= placedVolume) {
	    logger.error("Tried to place shadow order of volume " + (volume - placedVolume) + " request ignored ");
	    return;
	}

	if (getLimits().isFinished()) {
	    logAction("Place Order", "TRIGGERING_OF_SHADOW_ORDER_FAILED");
	    return;
	}

	// The cap keeps the cumulative volume within the leg's lots; a cap that reaches zero stops the
	// trigger at the next check.
	if (volume > getLimits().getLots()) {
	    volume = getLimits().getLots();
	}

	if (volume == 0) {
	    logAction("Place Order", "Shadow order is not placed, due to shadow volume would be zero");
	    return;
	}

	if (logger.isDebugEnabled()) {
	    logger.debug("The next order has been triggered on the shadow leg for order " + getLimits().getPATSId());
	}

	int toPlace = volume - placedVolume; // volume to place

	int primaryLegSize = strategy.getPrism().getLimits().getLots() * leg.getVolumeRatio();
	int currentSize = legStatus.getExposedLotsExcluding(null, true);

	// The hedge part is whatever would push exposure past the primary size. For example, prism
	// lots 10 with ratio 1 gives a primary size of 10; with 9 exposed and toPlace 3, hedgeVolume
	// is min(3, 9+3-10) = 2, so on a principal leg 2 lots go inactive and 1 goes active.
	int hedgeVolume = Math.min(toPlace, currentSize + toPlace - primaryLegSize);
	if (hedgeVolume > 0 && leg.isPrincipal()) {
	    placeChildOrder(hedgeVolume, price, true);
	    toPlace -= hedgeVolume;
	}

	if (toPlace > 0) {
	    placeChildOrder(toPlace, price, false);
	}

	// Recorded after placement, so a placement that throws leaves placedVolume unchanged and the
	// next trigger retries the same difference.
	placedVolume = volume; // update volume that has been placed

	// A recalculation is submitted for the leg group only when the leg status has a handler.
	final PrismPrincipalLeg processer = legStatus.getHandler();
	if (processer!=null)
	    recalcChecker.submitOrder(processer.getLegGroup());
    }

    private void placeChildOrder(int volume, Price price, boolean hedgeOrder) throws OrderException {
	// The tick shift comes from the limits, given the tradable and the leg's offset ticks; zero
	// means the price is used unchanged.
	int orderAdjust = getLimits().getMaxQuantity(tradable, leg.getOffsetTicks());

	// shift the price by the adjustment: up for a buy, down otherwise
	if ((request.getSide() == Side.BUY) && (orderAdjust != 0)) {
	    price = price.addTicks(orderAdjust);
	} else if (orderAdjust != 0) {
	    price = price.addTicks(-orderAdjust);
	}

	TraderAccount traderAccount = strategy.traderAccountFor(leg);
	AmendableOrder amendableOrder = new AmendableOrder(this, request.getSide(), request.getTradable(),
		traderAccount, request.getOrderType(), price, null, volume, 0, null, getLimits().getReference());

	// Hedge children are placed locally inactive, while the remaining children go to the market
	// active.
	amendableOrder.setInactive(hedgeOrder);
	amendableOrder.setInactiveType(InactiveType.LOCAL_INACTIVE);
	amendableOrder.setAmendableFields(41);
	amendableOrder.setAmendable(false);

	amendableOrder.setUser(request.getUser());

	// The sub-order id is the number of children before this one, so the first child is tagged 0.
	addAlgoValues(amendableOrder, subObjects.size());

	Order order = orderManager.placeOrder(amendableOrder);
	addSubOrder(0, order);

	order.addPropertyChangeListener(this);
	order.getLogicalFills().addListDataListener(this);
	strategy.getPrism().getStrategyListener().logShadowOrder(amendableOrder, order.getOrderInfo().getPATSId());

	// A child already complete on placement will send no further changes, so the filled totals are
	// folded in now and the listener is removed.
	if (order.getOrderInfo().isCompleted()) {
	    PrismOrder2 c1 = getLimits().copy();
	    updateFilledLots(c1);
	    setOrderInfo(c1);
	    order.removePropertyChangeListener(this);
	}

	StringBuffer buffer = new StringBuffer(150);

	// The audit text falls back to the bare key when the resource bundle lacks it.
	try {
	    buffer.append(MessageFormat.format(bundle.getString("TRIGGER_SHADOW_ORDER"), amendableOrder.getOrder().toString(),
		    amendableOrder.getLots(), amendableOrder.getPrice().getDisplayString(), orderAdjust, amendableOrder.getTradable().getFullDisplayName()));

	    if (amendableOrder.isInactive()) {
		buffer.append(" inactive");
	    }

	} catch (MissingResourceException ex) {
	    buffer.append("TRIGGER_SHADOW_ORDER");
	}

	logAction("Place Order", buffer.toString());
    }

    @Override
    public boolean isManaged() {
	return true;
    }

    @Override
    public ListModel getLogicalFills() {
	return getFills();
    }

    @Override
    public boolean isGotoMarketAllowed() {
	return false; // can always trigger
    }

    /**
     * Filled lots are recomputed as the sum over all children. State 8 is set only when this total
     * changed and equals the lots.
     */
    private void updateFilledLots(PrismOrder2 c1) {

	int filledTotal = 0;
	for (Order order : subObjects) {
	    filledTotal += order.getOrderInfo().getFilledLots();
	}

	if (c1.getFilledLots() != filledTotal) {
	    c1.setFilledLots(filledTotal);

	    if (c1.getLots() == filledTotal) {
		c1.setOrderState(8);
	    }
	}
    }

    /**
     * State is only changed once every child is complete; it becomes 8, 6 or 5 by fill level.
     */
    private void updateCompletionState(PrismOrder2 c1) {
	// all subobjects must be done in order for the shadow to be done
	boolean isAllDone = true;
	for (Order order : subObjects) {
	    if (!order.getOrderInfo().isCompleted()) {
		isAllDone = false;
	    }
	}

	if (isAllDone) {
	    if (c1.getFilledLots() == c1.getLots()) {
		c1.setOrderState(8);
	    } else if (c1.getFilledLots() > 0) {
		c1.setOrderState(6);
	    } else {
		c1.setOrderState(5);
	    }
	}
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	if (evt.getSource() instanceof Order) {

	    Order source = (Order) evt.getSource();
	    OrderInfo info = source.getOrderInfo();

	    // The work is done on a copy, which is stored at the end of every branch except the
	    // external-cancel return.
	    PrismOrder2 c1 = getLimits().copy();

	    if (strategy.getPrism().checkExternalCancel(info)) {
		return;
	    }

	    if (evt.getPropertyName().equals("filledLots")) {
		updateFilledLots(c1);

	    } else if (evt.getPropertyName().equals("state") && getLimits().getOrderState() == 9) {

		updateCompletionState(c1);
	    } else if (evt.getPropertyName().equals("state") && source.getOrderInfo().isCancelled()) {

		if (ordersById.containsKey(source.getOrderInfo().getPATSId())) {
		    ordersById.remove(source.getOrderInfo().getPATSId());

		    // Only the unfilled part is re-sent, at market with no price. For example, lots 10
		    // with 4 filled gives a market child of 6.
		    if ((source.getOrderInfo().getLots() - source.getOrderInfo().getFilledLots()) > 0) {
			AmendableOrder amendableOrder = new AmendableOrder(this, request.getSide(), request.getTradable(), strategy.traderAccountFor(leg),
				request.getTradable().getExchange().getOrderType(OrderType.ORDER_TYPE_MARKET), null, null,
				source.getOrderInfo().getLots() - source.getOrderInfo().getFilledLots(), 0, null,
				request.getReference());

			amendableOrder.setAmendable(true);
			amendableOrder.setAmendableFields(41);
			amendableOrder.setUser(request.getUser());

			try {
			    // place a new order
			    addAlgoValues(amendableOrder, subObjects.size());
			    Order order = orderManager.placeOrder(amendableOrder);
			    order.getLogicalFills().addListDataListener(this);
			    addSubOrder(0, order);

			    // A child that completes on placement has its fills counted at once. Otherwise
			    // this class listens for later changes.
			    if (order.getOrderInfo().isCompleted()) {
				updateFilledLots(c1);
			    } else {
				order.addPropertyChangeListener(this);
			    }

			    strategy.getPrism().getStrategyListener().logSentToMarket(source, order);

			} catch (OrderException ex) {
			    logAction("Error     ", ex.getLocalizedMessage());
			    logger.error("error", ex);
			}
			((PrismStrategyOrder) getParentOrder()).firePropertyChange("subObjects", -1, 1);
		    }
		} else {
		    // A cancelled child that never went through cancel() is treated as finished, not
		    // re-sent.
		    updateCompletionState(c1);
		}
	    }
	    setOrderInfo(c1);
	}
    }

    boolean updatePrice(Price price) {
	PrismOrder2 c1 = getLimits().copy();
	c1.setPrice(price);

	// getLimits still holds the old price here, because the copy is not stored until later, so
	// triggerPrice captures the price before this update.
	if (isTriggerReached(price)) {
	    triggerPrice = getLimits().getPrice();
	}
	setOrderInfo(c1);

	return true;
    }

    public PrismStrategyLeg getLeg() {
	return leg;
    }

    /**
     * The limits are copied and replaced only when the state actually differs, which avoids
     * redundant updates.
     */
    private void setOrderState(int state) {
	PrismOrder2 c1 = getLimits();
	if (c1.getOrderState() != state) {
	    c1 = c1.copy();
	    c1.setOrderState(state);
	    setOrderInfo(c1);
	}
    }

    /**
     * Audit lines are keyed by the id of the strategy's own parent order.
     */
    void logAction(String id, String msg) {
	Order prime = getParentOrder().getParentOrder();
	Audit.logMessages(prime.getOrderInfo().getPATSId(), id, msg);
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
	return ExpiryStatus.VALID;
    }

    @Override
    public String getDescription() {
	// The name is built once from the leg number and cached.
	if (shadowName == null) {
	    shadowName = "Shadow" + getLeg().getLegNumber();
	}

	return shadowName;
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
	// Both indices are inclusive, so one audit line is written per added fill. The source is cast
	// to DefaultListModel.
	for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
	    StringBuffer buffer = new StringBuffer(150);
	    try {
		Fill fill = ((Fill) ((DefaultListModel) e.getSource()).getElementAt(i));

		buffer.append(MessageFormat.format(bundle.getString("FILL_INFO"), fill.getOrder().getSide().toString(),
			fill.getOrder().getOrderInfo().getPATSId(), fill.getLots(), fill.getPrice()));
	    } catch (MissingResourceException ex) {
		buffer.append("FILL_INFO");
	    }
	    logAction("Fill Info ", buffer.toString());
	}
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
    }

    /**
     * index is not used: the child is appended, registered with the leg status, and its fills are
     * merged into the composite model.
     */
    public void addSubOrder(int index, Order order) {
	legStatus.addOrder(order);
	subObjects.add(order);
	strategy.getPrism().cancel(order);
	fills.addModel(order.getFills());
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
    }

    @Override
    public void amend(Order subOrder, OrderAmendment request) throws OrderException {
	logAction("Amend Order", "Shadow order amended by user");

	// The user is stamped from the original request before the amendment is delegated to the order
	// manager.
	request.setUser(this.request.getUser());
	orderManager.amendOrderChecked(subOrder, request, true);
    }

    @Override
    public void handleEvent(Order subOrder, MiFID2Record rec) throws OrderException {
	strategy.getPrism().stopOrder("shadow order cancelled by used");
    }

    @Override
    public void cancel(Order subOrder) throws OrderException {
	// The child is recorded before the cancel is sent, so when its cancelled state arrives,
	// propertyChange finds it and re-sends the rest at market.
	synchronized (ordersById) {
	    ordersById.put(subOrder.getOrderInfo().getPATSId(), subOrder);
	    strategy.getPrism().cancelOrder(subOrder, "sent to market");
	}
    }

    public Price getTriggerPrice() {
	if (triggerPrice != null) {
	    return triggerPrice;
	}
	return getLimits().getPrice();
    }

    private boolean isTriggerReached(Price newAvgPrice) {
	OrderInfo c1 = getLimits();
	if ((c1 == null) || newAvgPrice == null) {
	    return false;
	}

	Price origPrice = c1.getPrice();
	if (origPrice == null) {
	    return false;
	}

	// For a buy the trigger needs the new price above the original (comp < 0), and for a sell
	// below it; equal prices never trigger.
	int comp = origPrice.compareTo2(newAvgPrice);
	return ((comp < 0) && (getSide() == Side.BUY) || (comp > 0) && (getSide() == Side.SELL));
    }

    public boolean shouldRecalc(Price currentAvgPrice, HotZoneMonitor monitor) {

	int recalcHotZone = getRecalcZone(monitor);
	Price origPrice = getLimits().getPrice();
	if (currentAvgPrice == null) {
	    return false;
	}

	// With recalculation disabled, any non-null price is reported as needing recalculation.
	if (!recalcEnabled) {
	    return true;
	}

	return recalcChecker.isPriceMoved(currentAvgPrice, origPrice, recalcHotZone);
    }

    /**
     * The threshold comes from the leg's hot-zone or cold-zone value, as the monitor reports.
     */
    private int getRecalcZone(HotZoneMonitor monitor) {
	if (monitor.isHotZone()) {
	    return leg.getHotZoneRecalc();
	} else {
	    return leg.getColdZoneRecalc();
	}
    }

    public Price getShadowPrice() {
	return getLimits().getPrice();
    }

    public void setRecalcEnabled(boolean b) {
	recalcEnabled = b;
    }

    public boolean hasOpenSubOrders() {
	for (Order order : subObjects) {
	    if (!order.getOrderInfo().isCompleted()) {
		return true;
	    }
	}
	return false;
    }

    public void resetTriggerPrice() {
	triggerPrice = null;
    }

    private void addAlgoValues(OrderSpecification anOrder, int subOrderId) {
	// If the strategy is absent from the prism's strategy legs, it is tagged with the list size,
	// and the leg id below falls back the same way.
	int virtualStrategyId = strategy.getPrism().getStrategyLegs().indexOf(strategy);
	if (virtualStrategyId < 0) {
	    virtualStrategyId = strategy.getPrism().getStrategyLegs().size();
	}

	anOrder.addAlgoValue(new AlgoValue<>(PrismOrder.VIRTUAL_STRATEGY_ID_TAG, virtualStrategyId));
	anOrder.addAlgoValue(new AlgoValue<>(PrismOrder.IS_PRINCIPAL_TAG, "N"));

	int shadowLegId = strategy.getLegs().indexOf(this);
	if (shadowLegId < 0) {
	    shadowLegId = strategy.getLegs().size();
	}

	anOrder.addAlgoValue(new AlgoValue<>(PrismOrder.SHADOW_LEG_ID_TAG, shadowLegId));
	anOrder.addAlgoValue(new AlgoValue<>(PrismOrder.SUB_ORDER_ID_TAG, subOrderId));
	anOrder.addAlgoValue(new AlgoValue<>(PrismOrder.PRISM_LEG_NO_TAG, leg.getLegNumber()));
    }
}
