/*
 * Places and tracks a prism order on a strategy. The constructor builds the order info, a
 * trade-distance tracker seeded with the strategy's prices, one status per leg, and an execution
 * algorithm chosen by order type and illiquid management, then creates one virtual strategy (VS)
 * order per principal leg; all VS orders share the distance, algorithm, leg statuses and auditer.
 * VS orders and sub orders report back through propertyChange, which first recomputes filled lots
 * from the leg statuses and then derives the prism's state. Amend, cancel and stop fan out to the
 * VS orders and then copy the first VS order's sequence onto the prism. Each state change and
 * action is written to PrismAuditWriter under the order's id.
 */
package com.peltalor.api.prism;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.PrismOrderInfo;
import com.peltalor.api.PrismOrderSpecification;
import com.peltalor.api.PrismStrategy;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Session;
import com.peltalor.api.VirtualStrategyOrder;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.api.common.AbstractSession;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.prism.util.PrismAuditWriter;
import com.peltalor.core.algo.AlgoTagImpl;
import com.peltalor.util.CompositeListModel;
import com.peltalor.util.Message;
import com.peltalor.util.MessageCenter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class ClientPrismOrder extends AbstractOrder<ClientPrismStrategy> implements PrismOrder, PropertyChangeListener, ExpiryDelegate {

    /**
     * Shared by every instance and used only to build ids when the spec enforces none; it is
     * pre-incremented, so the first generated id ends in 1.
     */
    private static int maxIndex = 0;

    /**
     * Kept in creation order; element 0 supplies the sequence that
     * updateTheClientPrismOrderSequence copies onto this order.
     */
    private ArrayList<VirtualStrategyOrder> virtualStrategyOrders = new ArrayList<VirtualStrategyOrder>();

    private static Logger logger = Logger.getLogger(ClientPrismOrder.class);
    private Session session;
    private OrderManager orderManager;
    /**
     * Most lookups fall back to the key itself on MissingResourceException, but the
     * INSUFFICIENT_VOLUME and PRISM_ORDER_LEGGED lookups do not catch it.
     */
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.prism.prism");
    /**
     * One entry per strategy sub object, in getLeg(i) order; filled lots, balance and overfill are
     * all computed from these.
     */
    private PrismLegStatus[] legStatuses;
    private TradeDistance distance;
    private PrismOrderSpecification prismSpec;
    private PrismExecutionAlgorithm algorithm;
    /**
     * Becomes true only when createVirtualStrategyOrders runs through every principal leg without
     * returning early; until then addSubOrder skips its fill and state checks.
     */
    private boolean isInitialised = false;
    private boolean isAutoCancelled = false;
    /**
     * Cleared at the end of the constructor, even when VS creation stopped early on a rejection.
     */
    private boolean underConstruction = true;
    /**
     * Replaced as a whole array in newPrices, on the Swing event thread.
     */
    private PrismPriceHolder[] legPrices;
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;
    public Zombie zombie;

    public static final AlgoTag VIRTUAL_STRATEGY_ID_TAG = new AlgoTagImpl("VS", "VS", AlgoTag.Type.NUMBER);
    public static final AlgoTag IS_PRINCIPAL_TAG = new AlgoTagImpl("PRIN", "PRIN", AlgoTag.Type.STRING);
    public static final AlgoTag SHADOW_LEG_ID_TAG = new AlgoTagImpl("SL", "SL", AlgoTag.Type.NUMBER);
    public static final AlgoTag SUB_ORDER_ID_TAG = new AlgoTagImpl("SUB", "SUB", AlgoTag.Type.NUMBER);
    public static final AlgoTag PRISM_LEG_NO_TAG = new AlgoTagImpl("LN", "LN", AlgoTag.Type.NUMBER);

    public ClientPrismOrder(PrismOrderSpecification spec, Session session) throws OrderException {

        super(spec, null);

        //Get the order id and order info
        String orderId = spec.getEnforcedOrderId();
        // With no enforced id, the id becomes the short display name, a space and the counter,
        // e.g. "ABC 3" for the third generated id.
        if (orderId == null) {
            orderId = spec.getTradable().getShortDisplayName() + " " + ++maxIndex;
        }

        // The user falls back to session.getVersion(); checkForExternalCancellations uses the same
        // fallback for the owner, so the two comparisons agree.
        ClientPrismOrderInfo orderInfo = new ClientPrismOrderInfo(spec, orderId, spec.getHotZoneSize(),
                                                                  spec.getHotZoneRecalcValues(),
                                                                  spec.getColdZoneRecalcValues(),
                                                                  spec.getOffsetTicksValues(),
                                                                  spec.getVolumeProtectionValues(), spec.isInactive(), spec.getUser() != null ? spec.getUser() : session.getVersion());
        setOrderInfo(orderInfo);

        // The inherited audit field must be set before any auditing call below, including those
        // made while VS orders are created.
        audit = new PrismAuditer(this);

        // distance must exist before initialisePrices, which feeds it the strategy's price
        // snapshot.
        distance = new TradeDistance(this, spec.getHotZoneSize(), false);
        prismSpec = spec;
        initialisePrices();
        this.session = session;
        this.orderManager = session.getOrderManager();
        PrismStrategy prismStrategy = (PrismStrategy) spec.getTradable();
        // The iceberg order type takes precedence; otherwise illiquid management selects
        // VolumeTracker, and every other case gets the standard execution. The algorithm is built
        // before the VS orders, which are handed the same instance.
        if (spec.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG) {
            algorithm = new IcebergPrismExecution(session, this);
        } else if (prismStrategy.getIlliquidManagement()) {
            algorithm = new VolumeTracker(session, this);
        } else {
            algorithm = new StandardPrismExecution(session, this);
        }
        // Built after session is assigned, because createPrismLegStatuses reads
        // session.getOrderManager().
        legStatuses = createPrismLegStatuses(getTradable());
        getTradable().addWorkingOrder(this);

        // A clip size is copied into the info only for iceberg orders, and only when it is
        // positive.
        if ((spec.getClipSize() > 0) && spec.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_PRISM_ICEBERG) {
            orderInfo.setClipsize(spec.getClipSize());
        }

        // Audit order placement.
        StringBuffer message = new StringBuffer(150);
        try {
            // Template arguments, in order: side word, full display name, price string, lots, and
            // " fills" or " order updates" depending on the strategy's shadow-on-fill flag.
            message.append(MessageFormat.format(bundle.getString("PRISM_ORDER_PLACE"),
                                                ((getBuySell() == Side.BUY) ? "buy" : "sell"),
                                                getTradable().getFullDisplayName(),
                                                getOrderInfo().getPrice().getStringValue(),
                                                getOrderInfo().getLots(),
                                                getTradable().getShadowOnFill() ? " fills" : " order updates"));
        } catch (MissingResourceException ex) {
            message.append("PRISM_ORDER_PLACE");
        }
        audit("Place Order", message.toString());
        // shouldFill is false here, so a VS order is attempted for every principal leg unless the
        // prism reaches state 4 first.
        createVirtualStrategyOrders(spec, false);
        underConstruction = false;
        audit.auditPrismPlacement(spec, algorithm);
    }

    //gets the prices corresponding to the prism strategy and its legs from the tradables
    private void initialisePrices() {
        // Assumes the spec's tradable is a ClientPrismStrategy; otherwise the cast throws.
        ClientPrismStrategy strat = (ClientPrismStrategy) prismSpec.getTradable();
        legPrices = strat.getLegPriceSnapshot();
        distance.newPrices(strat.getPriceSnapshot());
    }


    /**
     * The array length equals the strategy's sub object count, and index i holds the status for
     * getLeg(i).
     */
    private PrismLegStatus[] createPrismLegStatuses(ClientPrismStrategy strategy) {
        PrismLegStatus[] result = new PrismLegStatus[strategy.getSubObjectCount()];
        for (int i = 0; i < result.length; i++) {
            PrismStrategyLeg leg = strategy.getLeg(i);
            result[i] = new PrismLegStatus(this, session.getOrderManager(), leg);
        }
        return result;
    }


    /**
     * Synchronized on this order, as are propertyChange, cancel and newPrices, so VS creation does
     * not interleave with change callbacks on other threads. Each principal leg gets its own spec,
     * copied from the prism spec, along with user, clip size, big reference and the principal-leg
     * flag.
     */
    private synchronized void createVirtualStrategyOrders(final PrismOrderSpecification spec, boolean shouldFill) throws OrderException {
        ClientPrismStrategy strategy = (ClientPrismStrategy) spec.getTradable();

        //Get all the principal legs, create virtual strategy orders for principal legs
        ArrayList<PrismStrategyLeg> principalLegs = strategy.getPrincipalLegs();
        for (PrismStrategyLeg principalLeg : principalLegs) {
            // The loop returns, leaving isInitialised false, once the prism is in state 4, or when
            // shouldFill is true and a VS order already exists; with shouldFill set, at most one
            // VS order is added per call.
            if (getOrderInfo().getOrderState() != 4 && (!shouldFill || virtualStrategyOrders.size() <= 0)) {
                PrismOrderSpecification pos = new PrismOrderSpecification(spec.getBuySell(), spec.getTradable(), spec.getTraderAccount(), spec.getOrderType(), spec.getPrice(), spec.getLots(), spec.isInactive(), spec.getOpenClose(), spec.getReference(), 1, spec.getHotZoneSize(), spec.getHotZoneRecalcValues(), spec.getColdZoneRecalcValues(), spec.getOffsetTicksValues(), spec.getVolumeProtectionValues(), spec.isHiddenInColdZone());
                pos.setUser(spec.getUser());
                pos.setClipSize(spec.getClipSize());
                pos.setBigReference(spec.getBigReference());
                pos.setPrincipalLegOrder(spec.isPrincipalLegOrder());
                //Construct a virtual strategy order for a principal leg
                ClientVSOrder vsOrder = new ClientVSOrder(pos, this, principalLeg.getLegNumber(), session, distance, algorithm, legStatuses, audit);
                // Need to add fills for the virtual strategy order to the fills list of the client prism order.
                fills.addModel(vsOrder.getFills());

                //if a vs order was rejected, stop the others and let the prism order go into a rejected or hung state
                if (vsOrder.getOrderInfo().getOrderState() == 4) {
                    if (virtualStrategyOrders.size() == 0) {
                        setOrderState(4, vsOrder.getOrderInfo().getReason());
                    } else {
                        for (VirtualStrategyOrder order : virtualStrategyOrders) {
                            //If any of the virtual strategy orders is working, stop it
                            if (!order.getOrderInfo().isCompleted()) {
                                ((ClientVSOrder) order).stop("Order Rejection '" + vsOrder.getOrderInfo().getReason() + "'. Prism Stopped");
                            }
                        }
                    }
                    String message = bundle.getString("INSUFFICIENT_VOLUME");
                    // The state is 21 when any VS order still has a working shadow, otherwise 4.
                    if (isPrismHung()) {
                        setOrderState(21, message);
                    } else {
                        setOrderState(4, message);
                    }
                    return;
                } else {
                    virtualStrategyOrders.add(vsOrder);
                    // A VS order that is already completed at creation only triggers a state
                    // recheck; listeners are registered only on VS orders still working.
                    if (vsOrder.getOrderInfo().isCompleted()) {
                        checkOrderState();
                    } else {
                        vsOrder.addPropertyChangeListener(this);
                    }
                }
            } else {
                return;
            }

        }
        isInitialised = true;
    }

    /**
     * Order of precedence: any VS order in state 4 turns the algorithm off and gives 23 with fills
     * or 4 without. Otherwise, with the algorithm off, the order gets 8 when filled lots equal
     * lots, then 6 or 5 when every sub order is completed (with or without fills), else 21. With
     * the algorithm on, it gets 7 with fills and 3 without. Example: algorithm off, 10 lots, 4
     * filled, one sub order working, gives 21.
     */
    private void checkOrderState() {
        // Order is completed or some other terminal state, so don't change it.
        if (getOrderInfo() == null || getOrderInfo().isCompleted() || getOrderInfo().getOrderState() == 23) {
            return;
        }
        // Counts entries in the composite fills model, not lots.
        boolean hasFills = fills.getSize() > 0;
        boolean allOrdersCompleted = true;
        boolean rejected = false;
        String reason = null;

        // Look to see if a virtual order has rejected.
        for (VirtualStrategyOrder vsOrder : getVirtualStrategyOrders()) {
            // If several VS orders are in state 4, the reason of the last one in the list is used.
            if (vsOrder.getOrderInfo().getOrderState() == 4) {
                reason = vsOrder.getOrderInfo().getReason();
                rejected = true;
            }
        }
        // Look to see if all the sub orders are completed.
        for (Order order : subOrders) {
            if (!order.getOrderInfo().isCompleted()) {
                allOrdersCompleted = false;
            }
        }


        if (rejected) {
            algorithm.turnOff();
            if (hasFills) {
                setOrderState(23, reason);
            } else {
                setOrderState(4, reason);
            }
        } else if (algorithm.isTurnedOff()) {
            if (getOrderInfo().getLots() == getOrderInfo().getFilledLots()) {
                setOrderState(8);
            } else if (allOrdersCompleted && hasFills) {
                setOrderState(6);
            } else if (allOrdersCompleted) {
                setOrderState(5);
            } else {
                setOrderState(21);
            }
        } else {
            // Otherwise the order is working.  Look to see if we have any fills to see whether it is working or filling.
            if (hasFills) {
                setOrderState(7);
            } else {
                setOrderState(3);
            }
        }

    }

    //Change the state of an order to a new value, and audit the change.
    private void setOrderState(int newState) {
        setOrderState(newState, null);
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls are neither republished nor
     * audited. A copy is changed and published through updateOrderInfo rather than changing the
     * current info in place. A reason and an ALERT message are added only for state 4, and the
     * message only when the session is an AbstractSession.
     */
    private void setOrderState(int newState, String reason) {

        int state = getOrderInfo().getOrderState();

        if (state != newState) {

            ClientPrismOrderInfo info = ((ClientPrismOrderInfo) getOrderInfo()).getCopy();
            info.setState(newState);
            if (newState == 4) {
                info.setReason(reason);
                if (session instanceof AbstractSession) {
                    ((AbstractSession) session).addMessage(new Message(Message.MessageSeverity.ALERT, "APIMESSAGE", reason));
                }
            }
            updateOrderInfo(info);

            // Now audit the state change
            StringBuffer message = new StringBuffer(150);
            try {
                message.append(MessageFormat.format(bundle.getString("PRISM_ORDER_STATE_CHANGE"),
                                                    OrderInfo.getStateDescription(state),
                                                    OrderInfo.getStateDescription(newState)));
            } catch (MissingResourceException ex) {
                message.append("PRISM_ORDER_STATE_CHANGE");
            }
            audit("State Change", message.toString());
        }
    }

    /**
     * The prism's filled lots are the smallest whole multiple that every leg covers: each leg's
     * filled lots divided by its volume ratio, using integer division. Example: leg A ratio 1
     * filled 5 and leg B ratio 2 filled 7 give 5 and 3, so 3.
     */
    private void checkFilledState() {

        int currentFills = getOrderInfo().getFilledLots();
        boolean isHung = getOrderInfo().isHung();

        int newFills = Integer.MAX_VALUE;
        for (PrismLegStatus status : legStatuses) {
            int legFills = status.getFilledLots() / status.getVolRatio();
            if (legFills < newFills) {
                newFills = legFills;
            }
        }

        // A leg counts as overfilled when its filled lots exceed its maximum lots.
        boolean overFill = false;
        for (PrismLegStatus status : legStatuses) {
            if (status.getFilledLots() > status.getMaximumLots()) {
                overFill = true;
            }
        }


        // When filled lots are unchanged, only a change in the hung flag is republished.
        if (currentFills != newFills) {
            ClientPrismOrderInfo info = ((ClientPrismOrderInfo) getOrderInfo()).getCopy();

            info.setFilledLots(newFills);

            // Once the target is reached, every sub order that is not completed, or is in state 9,
            // is cancelled. Hidden orders are cancelled directly; others go through cancelOrder
            // with an overfill or target reason. A failure is audited and logged, and the loop
            // goes on.
            if (newFills == getOrderInfo().getLots()) {
                for (Order order : getSubOrders()) {
                    if (!order.getOrderInfo().isCompleted() || order.getOrderInfo().getOrderState() == 9) {
                        try {
                            if (order instanceof PrismHiddenOrder) {
                                ((PrismHiddenOrder) order).cancel();
                            } else {
                                cancelOrder(order, overFill ? "Over fill" : "The target volume is achieved");
                            }
                        } catch (OrderException e) {
                            audit("Error     ", e.getLocalizedMessage());
                            logger.error(e);
                        }
                    }
                }
            }

            info.setHung(isPrismHung());

            // Overfill takes precedence over state 8 when both apply.
            if (overFill) {
                info.setState(23);
            } else if (newFills == getOrderInfo().getLots()) {
                info.setState(8);
            }

            // The override below may post a legged warning if this info is completed and the legs
            // are unbalanced.
            updateOrderInfo(info);
        } else if (isHung != isPrismHung()) {
            ClientPrismOrderInfo info = ((ClientPrismOrderInfo) getOrderInfo()).getCopy();
            info.setHung(isPrismHung());
            updateOrderInfo(info);
        }
    }


    /**
     * Cancels the whole list in one call and audits the message once. A failure is audited and
     * then rethrown to the caller.
     */
    void cancelOrders(ArrayList<Order> orders, String message) throws OrderException {
        try {
            audit("Cancel Order", message);
            orderManager.cancel(orders, true);
        } catch (OrderException e) {
            audit("exception when cancelling orders ", e.getLocalizedMessage());
            throw e;
        }
    }

    /**
     * Orders whose info reports canCancel false are skipped silently, with no audit entry.
     */
    void cancelOrder(Order order, String message) throws OrderException {

        try {
            // we cannot cancel completed orders...they are already not working
            if (order.getOrderInfo().canCancel()) {
                audit("Cancel Order", order.getOrderInfo().getPATSId() + ":" + message);
                orderManager.cancel(order, true);
            }
        } catch (OrderException e) {
            audit("exception when cancelling an order ", e.getLocalizedMessage());
            throw e;
        }

    }

    /**
     * Entries are keyed by this order's id, so each order's audit stays separate.
     */
    private void audit(String type, String message) {
        PrismAuditWriter.push(getOrderInfo().getPATSId(), type, message);
    }


    /**
     * Builds an indented tree: the prism, then per VS order its principal, the principal's sub
     * orders and their Order sub objects, and its shadows with their sub orders. Leg exposure
     * lines come last. The cast assumes each principal is a ClientVSPrincipalOrder.
     */
    public String debugOrderState() {

        StringBuffer message = new StringBuffer();
        message.append("Prism Order (");
        message.append(getOrderInfo().getPATSId());
        message.append(") + St=");
        message.append(OrderInfo.getShortDescription(getOrderInfo().getOrderState()));
        message.append("; Lots=");
        message.append(getOrderInfo().getLots());
        message.append("; W/F=");
        message.append(getOrderInfo().getWorkingLots());
        message.append("/");
        message.append(getOrderInfo().getFilledLots());
        message.append("\n");

        for (VirtualStrategyOrder vsOrder : virtualStrategyOrders) {
            OrderInfo vsOrderInfo = vsOrder.getOrderInfo();
            message.append("\tVirtual Strategy Order (");
            message.append(vsOrderInfo.getPATSId());
            message.append(") + St=");
            message.append(OrderInfo.getShortDescription(vsOrderInfo.getOrderState()));
            message.append("; Lots=");
            message.append(vsOrderInfo.getLots());
            message.append("; W/F=");
            message.append(vsOrderInfo.getWorkingLots());
            message.append("/");
            message.append(vsOrderInfo.getFilledLots());
            message.append("\n");

            ClientVSPrincipalOrder principal = (ClientVSPrincipalOrder) vsOrder.getPrincipalOrder();
            OrderInfo principalOrderInfo = principal.getOrderInfo();
            message.append("\t\tPrincipal Order (");
            message.append(principalOrderInfo.getPATSId());
            message.append(", ");
            message.append(principal.getTradable().getFullDisplayName());
            message.append("); St=");
            message.append(OrderInfo.getShortDescription(principalOrderInfo.getOrderState()));
            message.append("; Lots=");
            message.append(principalOrderInfo.getLots());
            message.append("; W/F=");
            message.append(principalOrderInfo.getWorkingLots());
            message.append("/");
            message.append(principalOrderInfo.getFilledLots());
            message.append("\n");

            for (Order subPrincipal : principal.getSubOrders()) {
                OrderInfo subPrinOrderInfo = subPrincipal.getOrderInfo();
                message.append("\t\t\tSub Principal Order (");
                message.append(subPrinOrderInfo.getPATSId());
                message.append("); St=");
                message.append(OrderInfo.getShortDescription(subPrinOrderInfo.getOrderState()));
                message.append("; Lots=");
                message.append(subPrinOrderInfo.getLots());
                message.append("; W/F=");
                message.append(subPrinOrderInfo.getWorkingLots());
                message.append("/");
                message.append(subPrinOrderInfo.getFilledLots());
                message.append("\n");

                // A raw list: a null list is skipped, and elements that are not Orders are not
                // printed.
                List list = subPrincipal.getSubObjects();
                if (list != null) {
                    for (Object obj : list) {
                        if (obj instanceof Order) {
                            Order bepSubOrder = (Order) obj;
                            OrderInfo bepSubOrderInfo = bepSubOrder.getOrderInfo();
                            message.append("\t\t\t\tPrism Sub Order (");
                            message.append(bepSubOrderInfo.getPATSId());
                            message.append("); St=");
                            message.append(OrderInfo.getShortDescription(bepSubOrderInfo.getOrderState()));
                            message.append("; Lots=");
                            message.append(bepSubOrderInfo.getLots());
                            message.append("; W/F=");
                            message.append(bepSubOrderInfo.getWorkingLots());
                            message.append("/");
                            message.append(bepSubOrderInfo.getFilledLots());
                            message.append("\n");
                        }
                    }
                }
            }

            for (VirtualStrategyShadowOrder shadow : vsOrder.getShadowOrders()) {
                OrderInfo shadowOrderInfo = shadow.getOrderInfo();
                message.append("\t\tShadow Order (");
                message.append(shadowOrderInfo.getPATSId());
                message.append(", ");
                message.append(shadow.getTradable().getFullDisplayName());
                message.append("); St=");
                message.append(OrderInfo.getShortDescription(shadowOrderInfo.getOrderState()));
                message.append("; Lots=");
                message.append(shadowOrderInfo.getLots());
                message.append("; W/F=");
                message.append(shadowOrderInfo.getWorkingLots());
                message.append("/");
                message.append(shadowOrderInfo.getFilledLots());
                message.append("\n");

                for (Order subShadow : shadow.getSubObjects()) {
                    OrderInfo subShadowOrderInfo = subShadow.getOrderInfo();
                    message.append("\t\t\tSub Shadow Order (");
                    message.append(subShadowOrderInfo.getPATSId());
                    message.append("); St=");
                    message.append(OrderInfo.getShortDescription(subShadowOrderInfo.getOrderState()));
                    message.append("; Lots=");
                    message.append(subShadowOrderInfo.getLots());
                    message.append("; W/F=");
                    message.append(subShadowOrderInfo.getWorkingLots());
                    message.append("/");
                    message.append(subShadowOrderInfo.getFilledLots());
                    message.append("\n");
                }
            }
        }

        for (PrismLegStatus status : legStatuses) {
            message.append("\tleg status ");
            message.append(status.getTradable().getFullDisplayName());
            message.append("\n");
            // Three exposure figures per leg, from arguments (null, false), (null, true) and
            // (principal, true), matching the labels.
            message.append("\t\t exposed lots: ").append(status.getExposedLotsExcluding(null, false));
            message.append("\n");
            message.append("\t\t exp with inact: ").append(status.getExposedLotsExcluding(null, true));
            message.append("\n");
            message.append("\t\t exp excl princ: ").append(status.getExposedLotsExcluding(status.getPrincipal(), true));
            message.append("\n");
        }

        return message.toString();

    }

    /**
     * Returns false when no distance tracker is set.
     */
    public boolean isInHotzone() {
        if (distance != null) {
            return distance.isInHotzone();
        } else {
            return false;
        }
    }

    public boolean isAutoCancelled() {
        return isAutoCancelled;
    }

    public void setAutoCancelled(boolean isAutoCancelled) {
        this.isAutoCancelled = isAutoCancelled;
    }

    /**
     * The amended info is published before validation, and a copy holding the pre-amendment state
     * is kept to republish after the VS orders are amended. Any OrderException, from validation or
     * from a VS order, reaches the catch, which republishes a copy of the old info with the error
     * as reason and rethrows.
     */
    void amend(OrderAmendment amendment) throws OrderException {
        ClientPrismOrderInfo old = (ClientPrismOrderInfo) getOrderInfo();
        audit.auditAmendment(amendment);
        try {
            int oldState = old.getOrderState();
            ClientPrismOrderInfo info = old.amend(amendment);
            updateOrderInfo(info);
            info = info.getCopy();
            // The republished info keeps the pre-amendment state, whatever state old.amend
            // produced.
            info.setState(oldState);

            // see if we are ok with filled volume
            if (amendment.getLots() != -1) {
                for (PrismLegStatus status : legStatuses) {
                    PrismStrategyLeg leg = tradable.getLeg(status.getTradable());
                    if (status.getFilledLots() > amendment.getLots() * leg.getVolumeRatio()) {
                        String message = "Prism Amendment Failed! Filled volume higher than target lots " + leg.getTradable().getFullDisplayName();
                        throw new OrderException(message);
                    }
                }
            }

            // VS orders are amended in list order; an exception from any of them goes straight to
            // the catch below.
            for (VirtualStrategyOrder order : virtualStrategyOrders) {
                ClientVSOrder vsOrder = (ClientVSOrder) order;
                vsOrder.amend(amendment);
            }

            updateOrderInfo(info);

            // Principal orders are readjusted only after the prism info with its restored state is
            // published.
            for (VirtualStrategyOrder order : virtualStrategyOrders) {
                ClientVSOrder vsOrder = (ClientVSOrder) order;
                algorithm.adjustPrincipalOrder(vsOrder);
            }

            distance.isInHotzone();

            //This is to make sure the clientPrismOrder's order sequence is up to date with the first vsOrder
            updateTheClientPrismOrderSequence();
        } catch (OrderException e) {
            ClientPrismOrderInfo failedOrderInfo = old.getCopy();
            failedOrderInfo.setReason(e.getMessage());
            updateOrderInfo(failedOrderInfo);

            throw e;
        }
    }

    public String getRoleName() {
        return "Prism";
    }

    /**
     * Does nothing when there are no VS orders; otherwise the prism takes the first VS order's
     * sequence.
     */
    private void updateTheClientPrismOrderSequence() {
        if (virtualStrategyOrders == null || virtualStrategyOrders.size() == 0) {
            return;
        }
        ClientVSOrder vs = (ClientVSOrder) virtualStrategyOrders.get(0);
        vs.getOrderInfo().getSequence();
        PrismOrderInfo orderInfo = getOrderInfo();
        orderInfo.setSequence(vs.getOrderInfo().getSequence());
    }

    /**
     * The algorithm is turned off first. The prism is not fully cancelled when any principal still
     * had working lots before its VS order was cancelled, or when any sub order is incomplete. In
     * that case the state becomes 9 and each incomplete sub order is cancelled; otherwise the
     * state becomes 5 without fills or 6 with fills.
     */
    synchronized void cancel(String reason) throws OrderException {
        boolean fullyCancelled = true;
        algorithm.turnOff();

        for (VirtualStrategyOrder vsOrder : virtualStrategyOrders) {
            Order principalOrder = vsOrder.getPrincipalOrder();
            if (principalOrder != null) {
                if (principalOrder.getOrderInfo().getWorkingLots() > 0) {
                    fullyCancelled = false;
                }
                if (!vsOrder.getOrderInfo().isCompleted()) {
                    ((ClientVSOrder) vsOrder).cancel(reason);
                }

            }
        }

        for (Order order : getSubOrders()) {
            if (!order.getOrderInfo().isCompleted()) {
                fullyCancelled = false;
            }
        }

        if (!fullyCancelled) {
            setOrderState(9);
            for (Order order : getSubOrders()) {
                if (!order.getOrderInfo().isCompleted()) {
                    session.getOrderManager().cancel(order, true);
                }
            }
        } else {
            if (fills.getSize() == 0) {
                setOrderState(5);
            } else {
                setOrderState(6);
            }
        }
        //This is to make sure the clientPrismOrder's order sequence is up to date with the first vsOrder
        updateTheClientPrismOrderSequence();
    }

    /**
     * With the algorithm off, the final checkOrderState picks 8, 6, 5 or 21 unless a VS order is
     * in state 4.
     */
    void stop(String reason) throws OrderException {
        algorithm.turnOff();
        for (VirtualStrategyOrder virtualStrategyOrder : virtualStrategyOrders) {
            if (!virtualStrategyOrder.getOrderInfo().isCompleted()) {
                ((ClientVSOrder) virtualStrategyOrder).stop(reason);
            }

        }
        //This is to make sure the clientPrismOrder's order sequence is up to date with the first vsOrder
        updateTheClientPrismOrderSequence();
        checkOrderState();
    }

    /**
     * An OrderException from stop is audited and logged here and not passed to the caller. The
     * ALERT is posted only after stop returns normally.
     */
    void stopOrderDueToExternalCancellation() {
        try {
            String message = null;

            try {
                message = MessageFormat.format(bundle.getString("VS_ORDER_STOPPED_EXTERNAL_CANCELLATION"), getOrderInfo().getPATSId());
            } catch (MissingResourceException ex) {
                message = "VS_ORDER_STOP";
            }
            stop(message);
            MessageCenter.getInstance().post(new Message(Message.MessageSeverity.ALERT, "PRISM", message));
            logger.error(message);

        } catch (OrderException e) {
            audit("Error     ", e.getLocalizedMessage());
            logger.error("error", e);
        }
    }

    /**
     * The field initializer runs before the constructor body that follows super, so the model
     * exists when VS fills are added to it.
     */
    CompositeListModel fills = new CompositeListModel();

    public ListModel getFills() {
        return fills;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<VirtualStrategyOrder> getVirtualStrategyOrders() {
        return virtualStrategyOrders;
    }

    //if any of the virtual strategy orders has a working shadow then the prism is hung
    public boolean isPrismHung() {
        for (VirtualStrategyOrder vs : virtualStrategyOrders) {
            ClientVSOrder cvs = (ClientVSOrder) vs;
            if (cvs.hasWorkingShadow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each leg's filled lots are scaled by the product of all ratios divided by its own ratio, so
     * legs compare on one base; any difference between neighbouring legs means unbalanced.
     * Example: ratios 1 and 2 give a product of 2; A filled 3 becomes 6, B filled 6 becomes 6, so
     * balanced; B filled 5 becomes 5, so unbalanced.
     */
    public boolean isPrismUnbalanced() {

        int prevFilledLots = -1;
        int productOfVolRatios = 1;

        for (PrismLegStatus legStatus : legStatuses) {
            productOfVolRatios *= legStatus.getVolRatio();
        }

        for (PrismLegStatus legStatus : legStatuses) {
            int filledLots = (legStatus.getFilledLots() * productOfVolRatios) / legStatus.getVolRatio();

            if (prevFilledLots != -1 && filledLots != prevFilledLots) {
                return true;
            }
            prevFilledLots = filledLots;
        }

        return false;
    }


    /**
     * Counts sub orders only, not VS orders.
     */
    public int getSubObjectCount() {
        return subOrders.size();
    }

    public ArrayList<Order> getSubObjects() {
        return subOrders;
    }

    public ArrayList<Order> getSubOrders() {
        return subOrders;
    }

    public ListModel getLogicalFills() {
        return getFills();
    }

    public boolean isGotoMarketAllowed() {
        return false;
    }

    public Order getParentOrder() {
        return null;
    }

    /**
     * Receives every property event from working VS orders and the orderInfo and ExpiryStatus
     * events from sub orders. Fills are recomputed before the state so checkOrderState sees the
     * new filled lots. ExpiryStatus values are then passed on to this order.
     */
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        checkFilledState();
        checkOrderState();
        String name = evt.getPropertyName();
        if( name.equals("ExpiryStatus")){
            Object newValue = evt.getNewValue();
            if( newValue instanceof ExpiryStatus){
                setExpiryStatus( (ExpiryStatus)newValue );
            }
        }
    }

    public HashMap getVolumeProtectionValues() {
        return prismSpec.getVolumeProtectionValues();
    }


    public PrismOrderSpecification getPrismSpecification() {
        return prismSpec;
    }

    /**
     * Uses the first sub order's entry time when any sub order exists.
     */
    public Date getTimeEntered() {
        if (subOrders.size() == 0) {
            return super.getTimeEntered();
        }

        return subOrders.get(0).getTimeEntered();
    }

    /**
     * Adding a sub order clears the auto-cancel flag. Old and new values of -1 and 1 differ so the
     * subObjects event is not dropped as unchanged. Fill and state checks run only after
     * initialisation.
     */
    void addSubOrder(Order order) {
        subOrders.add(order);
        setAutoCancelled(false);
        order.addPropertyChangeListener("orderInfo", this);
        order.addPropertyChangeListener("ExpiryStatus", this);
        firePropertyChange("subObjects", -1, 1);
        if (isInitialised) {
            checkFilledState();
            checkOrderState();
        }
    }

    public boolean isUnderConstruction() {
        return underConstruction;
    }

    //update shadow strategies and virtual strategy orders with new prices
    public synchronized void newPrices(final PrismPriceHolder myPrices, final PrismPriceHolder[] legPrices) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                distance.newPrices(myPrices);
                ClientPrismOrder.this.legPrices = legPrices;
                for (VirtualStrategyOrder vs : virtualStrategyOrders) {
                    ClientVSOrder cvs = (ClientVSOrder) vs;
                    cvs.newPrices(legPrices);
                }
            }
        });
    }

    public PrismPriceHolder[] getLegPrices() {
        return legPrices;
    }

    public TradeDistance getDistance() {
        return distance;
    }

    /**
     * we need to stop virtual strategy orders if any of our leg orders were cancelled, except
     * if cancelled by the owning user themselves (a SARA cancellation always counts as external).
     */
    public boolean checkForExternalCancellations(OrderInfo newOrderInfo) {
        // An order in state 16 is never treated as externally cancelled. Otherwise a cancelled
        // order counts as external when the cancelling user is set and differs, ignoring case,
        // from the owner, or when the reason contains the fixed cancellation text.
        if (newOrderInfo.isCancelled() && newOrderInfo.getOrderState() != 16) {
            String reason = newOrderInfo.getReason();
            String cancellingUser = newOrderInfo.getUser();
            String prismOrderOwner = prismSpec.getUser() == null ? session.getVersion() : prismSpec.getUser();
            if ((cancellingUser != null && !cancellingUser.equalsIgnoreCase(prismOrderOwner)) || (reason != null && reason.contains("Cancelled by SARA"))) {
                stopOrderDueToExternalCancellation();
                return true;
            }
        }

        return false;
    }

    public String getLegStatusDebugString(int i) {
        PrismLegStatus legStatus = legStatuses[i];
        int filledLots = legStatus.getFilledLots();
        int exposedLots = legStatus.getExposedLotsExcluding(null, false);
        int inactiveExposedLots = legStatus.getExposedLotsExcluding(null, true);
        StringBuilder sb = new StringBuilder();
        sb.append("W").append(exposedLots - filledLots);
        sb.append("F").append(filledLots);
        if (inactiveExposedLots > exposedLots) {
            sb.append("I").append(inactiveExposedLots - exposedLots);
        }
        return sb.toString();
    }

    public PrismAuditer getAudit() {
        return audit;
    }

    @Override
    protected void updateOrderInfo(ClientPrismOrderInfo newOrderInfo) {
        // Runs after every publish, so each completed info published while the legs are unbalanced
        // posts another INFO message.
        super.updateOrderInfo(newOrderInfo);
        if (newOrderInfo.isCompleted() && isPrismUnbalanced()) {
            warnAboutUnbalancedFinishedPrism();
        }
    }

    private void warnAboutUnbalancedFinishedPrism() {
        // This lookup has no MissingResourceException fallback.
        String message = MessageFormat.format(bundle.getString("PRISM_ORDER_LEGGED"), getOrderInfo().getPATSId());
        MessageCenter.getInstance().post(new Message(Message.MessageSeverity.INFO, "PRISM", message));
    }

     @Override
     public void setZombie( Zombie zombie ){
         this.zombie = zombie;
     }

     public ExpiryStatus getExpiryStatus() {
        return expiryStatus;
    }

    /**
     * An EXPIRED status registers this order as a session expiry listener, and the change is then
     * fired under the same property name that sub orders report.
     */
    public void setExpiryStatus( ExpiryStatus status ) {
        ExpiryStatus old = expiryStatus;
        expiryStatus = status;
        if( expiryStatus == ExpiryStatus.EXPIRED ) {
            session.addExpiryListener(this);
        }
        super.firePropertyChange( "ExpiryStatus", old, expiryStatus );
    }

    /**
     * Removes this order from the order manager, then drops all of its property listeners.
     */
    public void removeExpired() {
        session.getOrderManager().removeOrder(this);
        super.removeAllPropertyChangeListeners();
    }

    @Override
    public String toString() {
        // Falls back to the default string while no order info is set.
        PrismOrderInfo psi = getOrderInfo();
        if (psi != null) {
            return psi.getPATSId();
        } else {
            return super.toString();
        }

    }

}
