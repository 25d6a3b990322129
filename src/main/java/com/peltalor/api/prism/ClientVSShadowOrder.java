/*
 * Runs one shadow leg of a virtual strategy order by placing child orders on the leg's tradable
 * and folding their fills and states into its own ClientPrismOrderInfo. triggerNextOrder takes a
 * cumulative target volume and places only the increment over what was already triggered.
 * Principal legs may place part of it inactive. Every child is registered with the leg status,
 * this order and the top-level prism order, and its fills join one composite list. propertyChange
 * recounts fills and settles state from child events. As OrderDelegate it also handles user amend,
 * cancel and go-to-market on children, the last by cancelling the child and re-placing its
 * unfilled lots at market once the cancel arrives.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.ChildOrderSpecification;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderDelegate;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.api.prism.util.PrismAuditWriter;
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

class ClientVSShadowOrder extends AbstractOrder<Tradable> implements
        VirtualStrategyShadowOrder, PropertyChangeListener, ListDataListener,
        OrderDelegate {
    /**
     * Owning virtual strategy order; its own parent is the top-level prism order used for cancels,
     * audits and sub-order registration.
     */
    private ClientVSOrder parentOrder;
    private PrismExecutionAlgorithm algorithm;
    /**
     * Merges the fill lists of every child added through addSubOrder, exposed as both getFills and
     * getLogicalFills.
     */
    private CompositeListModel fills = new CompositeListModel();
    private static Logger logger = Logger.getLogger(ClientVSShadowOrder.class);
    private static ResourceBundle bundle = ResourceBundle
            .getBundle("com.peltalor.api.prism.prism");
    private OrderManager orderManager;

    /**
     * Children awaiting conversion to market orders, keyed by PATS id; filled by gotoMarket and
     * drained in propertyChange when the child's cancel arrives.
     */
    private final HashMap<String, Order> ordersToConvert = new HashMap<String, Order>();
    /**
     * Cumulative lots already triggered; triggerNextOrder places only the difference between a new
     * target and this value.
     */
    private int currentTriggeredVolume = 0;
    private PrismOrderSpecification spec;
    private PrismLegStatus legStatus;
    private PrismStrategyLeg leg;
	/**
	 * When false, isSignificant treats every non-null price as significant.
	 */
	private boolean priceAvailable = true;
	/**
	 * Price that was current before a worse one was set; getShadowPrice prefers it until
	 * clearAlternativePrice.
	 */
	private Price alternativePrice;
	private String roleName;

    ClientVSShadowOrder(PrismOrderSpecification spec, ClientVSOrder parent,
            PrismStrategyLeg leg, Session session,
            PrismExecutionAlgorithm algorithm, PrismLegStatus legStatus,
            PrismAuditer audit) {
        super(spec, audit);
        parentOrder = parent;
        this.algorithm = algorithm;
        this.leg = leg;
        this.spec = spec;
		this.legStatus = legStatus;
		// The user falls back to session.getVersion() when the specification carries no user.
		ClientPrismOrderInfo orderInfo = new ClientPrismOrderInfo(spec,
				"Shadow (" + parent.getOrderInfo().getPATSId() + ")",
				spec.getHotZoneSize(), spec.getHotZoneRecalcValues(),
				spec.getColdZoneRecalcValues(), spec.getOffsetTicksValues(),
			spec.getVolumeProtectionValues(), spec.isInactive(),
				(spec.getUser() == null) ? session.getVersion() : spec
						.getUser());
		orderInfo.setState(15);
        updateOrderInfo(orderInfo);
        // Every child placement and amendment goes through this manager.
        orderManager = session.getOrderManager();

        if (logger.isDebugEnabled())
            logger.debug("A shadow order has been created by "
                    + parent.getOrderInfo().getPATSId() + " on "
                    + tradable.getFullDisplayName());
    }

    /**
     * Collects children that are not completed and has the prism order cancel them in one batch.
     * State becomes 9 when something was pending, so later child state events reach
     * calculateState, and 5 when nothing was.
     */
    void cancel(String reason) throws OrderException {
        ArrayList<Order> ordersToCancel = new ArrayList<Order>();
        for (Order order : getSubObjects()) {
            if (!order.getOrderInfo().isCompleted()) {
                ordersToCancel.add(order);
            }
        }
		if (ordersToCancel.size() > 0) {
			ClientPrismOrder prismOrder = parentOrder.getParentOrder();
			prismOrder.cancelOrders(ordersToCancel,
					"Shadow order cancelled because " + reason);
			setOrderState(9);
		} else {
			setOrderState(5);
		}
	}

    /**
     * Applies the amendment to a new info object. Lots are scaled by the leg volume ratio, so 3
     * lots with ratio 2 become 6. The amendment's price is not copied; the current order price is
     * kept.
     */
    void amend(OrderAmendment amendment) throws OrderException {
        ClientPrismOrderInfo info = (ClientPrismOrderInfo) getOrderInfo();
        info = info.amend(amendment);
        if (amendment.getLots() != -1) {
            info.setLots(amendment.getLots() * leg.getVolumeRatio());
        }
		info.setState(15);
        if (amendment.getPrice() != null) {
            info.setPrice(getPriceToShadow());
        }
        if (amendment.getReference() != null) {
            info.setReference(amendment.getReference());
        }

        if (amendment.getBigReference() != null) {
            info.setBigReference(amendment.getBigReference());
        }

        if (amendment.getOpenClose() != -1) {
        }

        // When the leg has its own trader account, the sub-orders are amended with the flag set
        // and the info takes that account.
        if (leg.getTraderAccount() != null) {
            amendOtherFieldsOnAllSubOrders(amendment, true, orderManager);
            info.setTraderAccount(leg.getTraderAccount());
        } else {
            amendOtherFieldsOnAllSubOrders(amendment, false, orderManager);
        }
        updateOrderInfo(info);

    }

    /**
     * Sets state 21 while any child has working lots or is in state 1, otherwise 6 if anything
     * filled, else 5.
     */
    void stop() {
        boolean volumeOutstanding = false;
        for (Order order : subOrders) {
            if (order.getOrderInfo().getWorkingLots() > 0
                    || order.getOrderInfo().getOrderState() == 1) {
                volumeOutstanding = true;
            }
        }

        if (volumeOutstanding) {
            setOrderState(21);
        } else
		{
		if (getOrderInfo().getFilledLots() > 0) {
				setOrderState(6);
		} else
				setOrderState(5);
        }

    }

    public ListModel getFills() {
        return fills;
    }

    public Order getParentOrder() {
        return parentOrder;
    }

    int getCurrentTriggeredVolume() {
        return currentTriggeredVolume;
    }

    /**
     * totalTriggerVolume is cumulative for the leg, not an increment. A null price falls back to
     * getShadowPrice, so a held alternative price wins over the order price.
     */
    void triggerNextOrder(int totalTriggerVolume, Price price)
            throws OrderException {
        if (price == null) {
            price = getShadowPrice();
        }

        // Targets at or below what was already triggered are logged and ignored; the log shows the
        // non-positive difference.
        if (totalTriggerVolume <= currentTriggeredVolume) {
            logger
                    .error("Tried to place shadow order of volume "
                            + (totalTriggerVolume - currentTriggeredVolume)
                            + " request ignored ");
            return;
        }

        if (((ClientPrismOrderInfo) getOrderInfo()).isStopped()) {
            audit("Place Order", "TRIGGERING_OF_SHADOW_ORDER_FAILED");
            return;
        }

        // The target is capped at the order's own lots, so over-large principal conversions cannot
        // exceed the shadow size.
        if (totalTriggerVolume > getOrderInfo().getLots()) {
            totalTriggerVolume = getOrderInfo().getLots();
        }

        if (totalTriggerVolume == 0) {
            audit(
                    "Place Order",
                    "Shadow order is not placed, due to shadow volume would be zero");
            return;
        }

        if (logger.isDebugEnabled())
            logger
                    .debug("The next order has been triggered on the shadow leg for order "
                            + getOrderInfo().getPATSId());

        // Increment to place now. Example: with 4 already triggered, a target of 7 gives 3.
        int lots = totalTriggerVolume - currentTriggeredVolume;
		// On a principal leg, volume beyond the prism's exposure is placed inactive
		int prismLots = parentOrder.getParentOrder()
				.getOrderInfo().getLots();
		// Excess of the leg's exposed lots plus this increment over the prism lots times the
		// volume ratio. Example: exposed 4, increment 3, prism 2 lots, ratio 2 gives 4+3-4 = 3, so
		// on a principal leg all 3 are placed inactive and nothing active; with exposed 0 it is -1
		// and all 3 go active.
		int inactive = legStatus.getExposedLotsExcluding(null, true) + lots
				- prismLots * leg.getVolumeRatio();
		if (inactive > 0 && leg.isPrincipal()) {
			place(inactive, price, true);
			lots -= inactive;
		}
		if (lots > 0)
			place(lots, price, false);
        // Reached only if neither placement threw, so a failed placement leaves the previous
        // target in place.
        currentTriggeredVolume = totalTriggerVolume;

		// Once volume has changed, the algorithm re-adjusts the principal order recorded in the
		// leg status, if there is one.
		ClientVSPrincipalOrder principal = legStatus.getPrincipal();
		if (principal != null)
		algorithm.adjustPrincipalOrder(principal.getParentOrder());

    }

    /**
     * Places one child order, registers it, and writes an audit line describing it.
     */
    private void place(int lots, Price price, boolean inactive)
            throws OrderException {
        int offsetTicks = ((ClientPrismOrderInfo) getOrderInfo())
                .getOffsetTicksForLeg(tradable, leg.getOffsetTicks());
        // Offset ticks push a buy price up and a sell price down. Example: 2 offset ticks on a
        // sell call addTicks(-2).
        if (spec.getBuySell() == Side.BUY && offsetTicks != 0)
            price = price.addTicks(offsetTicks);
        else if (offsetTicks != 0)
            price = price.addTicks(-offsetTicks);
        TraderAccount traderAccount = parentOrder.getTraderAccount(leg);

        // The child uses the spec's order type, the parent's trader account for this leg, and this
        // order's reference.
        ChildOrderSpecification orderSpec = new ChildOrderSpecification(this,
                spec.getBuySell(), spec.getTradable(),
                traderAccount, spec.getOrderType(), price, null, lots, 0, null,
                getOrderInfo().getReference());

        orderSpec.setInactive(inactive);
        orderSpec.setInactiveType(InactiveType.LOCAL_INACTIVE);
        orderSpec.setAmendableFields(41);
        orderSpec.setManaged(false);
        orderSpec.setUser(spec.getUser());
        // The sub-order id is the child count before this child is added, so ids run 0, 1, 2 in
        // placement order.
        addOrderLevelDetails(orderSpec, subOrders.size());
        Order order = orderManager.placeOrder(orderSpec);
		addSubOrder(0, order);
        order.addPropertyChangeListener(this);
        order.getLogicalFills().addListDataListener(this);
        parentOrder.getParentOrder().getAudit().auditShadowPlacement(orderSpec,
                order.getOrderInfo().getPATSId());
        // A child that completes during placement triggers no further state events, so fills are
        // recounted now and its property listener dropped; the fill-list listener stays.
        if (order.getOrderInfo().isCompleted()) {
            ClientPrismOrderInfo info = ((ClientPrismOrderInfo) getOrderInfo())
                    .getCopy();
            calculateNumberOfFilledLots(info);
            updateOrderInfo(info);
            order.removePropertyChangeListener(this);
        }
		StringBuffer message = new StringBuffer(150);
		try {
			message
					.append(MessageFormat.format(
							bundle.getString("TRIGGER_SHADOW_ORDER"),
							new Object[] {
                            orderSpec.getBuySell().toString(),
                            Integer.valueOf(orderSpec.getLots()),
							orderSpec.getPrice().getStringValue(),
                            Integer.valueOf(offsetTicks),
							orderSpec.getTradable().getFullDisplayName() }));
			if (orderSpec.isInactive()) {
				message.append(" inactive");
			}
        } catch (MissingResourceException ex) {
			message.append("TRIGGER_SHADOW_ORDER");
        }
		audit("Place Order", message.toString());
    }

    public boolean isManaged() {
        return true;
    }

    public ListModel getLogicalFills() {
        return getFills();
    }

    public boolean isGotoMarketAllowed() {
        return false;
    }

    /**
     * Sums filled lots over all children and writes the total only if it changed. Example:
     * children filled 2 and 3 on a 5-lot order give 5 and state 8.
     */
    private void calculateNumberOfFilledLots(ClientPrismOrderInfo info) {
        int numberOfFills = 0;
        for (Order order : subOrders) {
            numberOfFills += order.getOrderInfo().getFilledLots();
        }

        if (info.getFilledLots() != numberOfFills) {
            info.setFilledLots(numberOfFills);
            if (info.getLots() == numberOfFills) {
                info.setState(8);
            }
        }
    }

    /**
     * Decides state only once every child is completed: 8 when fully filled, 6 when partly, 5 when
     * not at all. With no children the loop leaves finished true.
     */
    private void calculateState(ClientPrismOrderInfo info) {
        boolean finished = true;
        for (Order order : subOrders) {
            if (!order.getOrderInfo().isCompleted()) {
                finished = false;
            }
        }

        if (finished) {
            if (info.getFilledLots() == info.getLots())
            {
                info.setState(8);
            }
            else if (info.getFilledLots() > 0)
                info.setState(6);
            else
                info.setState(5);
        }
    }

    /**
     * Works on a copy of this order's info and publishes it at the end, except after an external
     * cancellation, which returns without publishing.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof Order) {
            Order order = (Order) evt.getSource();
            OrderInfo newOrderInfo = order.getOrderInfo();
            ClientPrismOrderInfo info ;

                info = ((ClientPrismOrderInfo) getOrderInfo()).getCopy();

            if (parentOrder.getParentOrder().checkForExternalCancellations(
                    newOrderInfo)) {
                return;
            } else if (evt.getPropertyName().equals("filledLots")) {
                calculateNumberOfFilledLots(info);
            } else if (evt.getPropertyName().equals("state")
                    && getOrderInfo().getOrderState() == 9) {
                calculateState(info);

            } else if (evt.getPropertyName().equals("state")
                    && order.getOrderInfo().isCancelled()) {
                // A cancelled child that was sent to market is replaced by a market order for its
                // unfilled lots. Example: 10 lots with 4 filled gives a 6-lot market order.
                if (ordersToConvert.containsKey(order.getOrderInfo()
                        .getPATSId())) {
                    ordersToConvert.remove(order.getOrderInfo().getPATSId());
					if ((order.getOrderInfo().getLots() - order
							.getOrderInfo().getFilledLots()) > 0) {
                        // Unlike triggered children, this order is managed and carries the spec's
                        // reference rather than the order info's reference.
                        ChildOrderSpecification orderSpec = new ChildOrderSpecification(
                                this, spec.getBuySell(),
                                spec.getTradable(),
                                parentOrder.getTraderAccount(leg), spec
                                        .getTradable().getExchange()
                                        .getOrderType(OrderType.ORDER_TYPE_MARKET), null, null, order
                                        .getOrderInfo().getLots()
                                        - order.getOrderInfo().getFilledLots(),
                                0, null, spec.getReference());
                        orderSpec.setManaged(true);
                        orderSpec
                                .setAmendableFields(41);
                        orderSpec.setUser(spec.getUser());
                        Order marketOrder;
                        try {
                            addOrderLevelDetails(orderSpec, subOrders.size());
                            marketOrder = orderManager.placeOrder(orderSpec);
                            marketOrder.getLogicalFills().addListDataListener(
                                    this);
                            addSubOrder(0, marketOrder);

                            // An immediately completed market order is counted now; otherwise this
                            // listens for its later changes.
                            if (marketOrder.getOrderInfo().isCompleted()) {
                                calculateNumberOfFilledLots(info);
                            } else {
                                marketOrder.addPropertyChangeListener(this);
                            }

                            parentOrder.getParentOrder().getAudit()
                                    .auditGotoMarket(order, marketOrder);
                        } catch (OrderException e) {
                            audit("Error     ", e.getLocalizedMessage());
                            logger.error("error", e);
                        }

                        ClientVSOrder vsOrder = (ClientVSOrder) getParentOrder();
                        // Tells listeners of the virtual strategy order that its sub-objects
                        // changed.
                        vsOrder.firePropertyChange("subObjects", -1, 1);
                    }
                } else {
                    // A plain cancellation, not a conversion, settles state directly.
                    calculateState(info);
                }
            }
            updateOrderInfo(info);
        }
    }

    /**
     * Always returns true. When the new price is worse, the old price is kept as the alternative
     * before the new one is published.
     */
    boolean setPrice(Price newPrice) {
        ClientPrismOrderInfo orderInfo = (ClientPrismOrderInfo) getOrderInfo();
        ClientPrismOrderInfo newOrderInfo = orderInfo.getCopy();
        newOrderInfo.setPrice(newPrice);
        if(isWorseThanCurrent(newPrice))
        {
        	alternativePrice = getOrderInfo().getPrice();
        }
        updateOrderInfo(newOrderInfo);
        return true;
    }

    public PrismStrategyLeg getLeg() {
        return leg;
    }

    /**
     * Returns the leg's price ratio, positive when buySell matches this order's side and negated
     * otherwise.
     */
    public double getSignedPriceRatio(Side buySell) {
        if (getBuySell() == buySell)
            return leg.getPriceRatio();
        else
            return -leg.getPriceRatio();
    }

	public boolean isPrincipalElsewhere() {
		return leg.isPrincipal();
	}

	/**
	 * Copies and publishes only on a real change, so repeated calls with the same state fire no
	 * update.
	 */
	private void setOrderState(int state) {
		ClientPrismOrderInfo info = (ClientPrismOrderInfo) getOrderInfo();
		if (info.getOrderState() != state) {
			info = info.getCopy();
			info.setState(state);
			updateOrderInfo(info);
		}
	}

    /**
     * Audit lines are keyed by the top-level prism order's PATS id.
     */
    void audit(String type, String message) {
        Order prismOrder = getParentOrder().getParentOrder();
        PrismAuditWriter.push(prismOrder.getOrderInfo().getPATSId(), type,
                message);
    }

    public ExpiryStatus getExpiryStatus() {
        return ExpiryStatus.VALID;
    }

    /**
     * Built once and cached. Example: leg number 2 gives "Shadow2".
     */
    public String getRoleName() {
		if (roleName == null)
		{
			roleName = "Shadow" + getLeg().getLegNumber();
		}
		return roleName;
    }

    /**
     * Writes one audit line per fill added to a child's list. The event source is cast to
     * DefaultListModel.
     */
    public void intervalAdded(ListDataEvent evt) {
        for (int i = evt.getIndex0(); i <= evt.getIndex1(); i++) {
			StringBuffer message = new StringBuffer(150);
			try {
                Fill fill = (Fill) ((DefaultListModel)evt.getSource()).getElementAt(i);
				message.append(MessageFormat.format(bundle.getString("FILL_INFO"),
                        new Object[]{fill.getOrder().getBuySell().toString(), fill.getOrder().getOrderInfo().getPATSId(), Integer.valueOf(fill.getLots()), fill.getPrice()}
                ));                
            } catch (MissingResourceException ex) {
				message.append("FILL_INFO");
            }
            audit("Fill Info ", message.toString());
        }
    }

    public void intervalRemoved(ListDataEvent e) {
    }

    /**
     * Registers the child with the leg status, this order, the top-level prism order and the fill
     * composite. The order is always appended; position is not used.
     */
    public void addSubOrder(int position, Order order)
    {
    	legStatus.addOrder(order);
        subOrders.add(order);
        parentOrder.getParentOrder().addSubOrder(order);
    	fills.addModel(order.getFills());
    }
    
	public void contentsChanged(ListDataEvent e) {
	}

    /**
     * Stamps the shadow spec's user on the amendment before forwarding it to the order manager.
     */
    public void amend(Order order, OrderAmendment amendment)
            throws OrderException {
        audit("Amend Order", "Shadow order amended by user");
        amendment.setUser(spec.getUser());
        orderManager.amend(order, amendment, true);
    }

    /**
     * Cancelling any single child cancels the whole prism order.
     */
    public void cancel(Order order) throws OrderException {
        ClientPrismOrder prismOrder = parentOrder
                .getParentOrder();
        prismOrder.cancel("shadow order cancelled by used");
    }

    /**
     * The child is recorded before its cancel is requested, so propertyChange can recognise the
     * cancellation and re-place the lots at market.
     */
    public void gotoMarket(Order order) throws OrderException {
        synchronized (ordersToConvert) {
            ordersToConvert.put(order.getOrderInfo().getPATSId(), order);
            ClientPrismOrder prismOrder = parentOrder
                    .getParentOrder();
            prismOrder.cancelOrder(order, "sent to market");
        }
    }

    public Price getShadowPrice() {
        if(alternativePrice != null)
        {
            return alternativePrice;
        }
		return getOrderInfo().getPrice();
	}

	/**
	 * False when there is no info, no new price or no current price. Otherwise the sign of the
	 * price offset from current to new is judged against this order's side.
	 */
	private boolean isWorseThanCurrent(Price newPrice) {
		OrderInfo oi = getOrderInfo();
		if (oi != null && newPrice != null) {
			Price current = oi.getPrice();

			if (current == null)
				return false;
			int offset = current.getPriceOffset(newPrice);
			if (offset < 0 && getBuySell() == Side.BUY
					|| offset > 0 && getBuySell() == Side.SELL) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The recalc threshold comes from the hot or cold zone of the distance. A null price is never
	 * significant; otherwise the algorithm compares against the order's present price.
	 */
	public boolean isSignificant(Price newPrice, TradeDistance distance) {
		
		int recalc = getRecalc(distance);
		Price exitingPrice = this.getOrderInfo().getPrice();
        
		if (newPrice == null)
		{
            return false;
        }
        if(!priceAvailable)
        {
            return true;
        }
		return algorithm
				.isSignificant(newPrice, exitingPrice, recalc);
	}

	private int getRecalc(TradeDistance distance) {
        if (distance.isInHotzone())
            return leg.getHotZoneRecalc();
        else
            return leg.getColdZoneRecalc();
	}


    public Price getPriceToShadow() {
		return getOrderInfo().getPrice();
	}

    public void setPriceAvailable(boolean available) {
        priceAvailable = available;
    }

    public boolean isPriceAvailable() {
        return priceAvailable;
    }

    /**
     * Read from the top-level prism specification for this order's tradable, not from the leg.
     */
    public int getOffsetTicks() {
        ClientPrismOrder prismOrder = parentOrder
                .getParentOrder();
        PrismOrderSpecification specification = prismOrder
                .getPrismSpecification();
        return specification.getOffsetTicksForLeg(getTradable());
    }

	/**
	 * True while any child is not completed.
	 */
	public boolean hasWorkingOrder() {
		for (Order o : subOrders) {
			if (!o.getOrderInfo().isCompleted()) {
			return true;
		}
		}
		return false;
	}

    private Price getAlternativePrice(){
        return alternativePrice;
    }

    /**
     * After clearing, getShadowPrice returns the order's own price again.
     */
    public void clearAlternativePrice(){
        alternativePrice = null;
    }

    /**
     * Tags the child with its position in the prism hierarchy. An index not yet present falls back
     * to the list size. Example: a parent missing from a list of 3 virtual strategy orders gets id
     * 3.
     */
    private void addOrderLevelDetails(OrderSpecification orderSpec, int subOrderID)
    {
        int vsID = parentOrder.getParentOrder().getVirtualStrategyOrders().indexOf(parentOrder);
        if (vsID < 0) {
            vsID = parentOrder.getParentOrder().getVirtualStrategyOrders().size();
        }
        orderSpec.addAlgoValue(new AlgoValue<Integer>(ClientPrismOrder.VIRTUAL_STRATEGY_ID_TAG, vsID));
        orderSpec.addAlgoValue(new AlgoValue<String>(ClientPrismOrder.IS_PRINCIPAL_TAG, "N"));
        int shadowLegID = parentOrder.getShadowOrders().indexOf(this);
        if (shadowLegID < 0) {
            shadowLegID = parentOrder.getShadowOrders().size();
        }
        orderSpec.addAlgoValue(new AlgoValue<Integer>(ClientPrismOrder.SHADOW_LEG_ID_TAG, shadowLegID));
        orderSpec.addAlgoValue(new AlgoValue<Integer>(ClientPrismOrder.SUB_ORDER_ID_TAG, subOrderID));
        orderSpec.addAlgoValue(new AlgoValue<Integer>(ClientPrismOrder.PRISM_LEG_NO_TAG, leg.getLegNumber()));
    }
}
