/*
 * Keeps the list of orders a broker works on behalf of an algorithm, and turns broker actions into
 * order amendments. addIntervention puts an order in a Swing list model and attaches a listener
 * that drops it once isCancellable turns false. submitOrder and splitOrder validate first, then
 * build a SubOrderPlacement whose algo values describe the child orders, and pass it to the
 * session's order manager through amendOrder. cancelOrder turns the order into a specification and
 * submits it as a split of its parent.
 */
package com.peltalor.api.japi;

import com.peltalor.api.AlgoValue;
import com.peltalor.api.Exchange;
import com.peltalor.api.FormattedAlgoValue;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager2;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.Side;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * This class represents a list of orders that are being managed
 * by a broker, on behalf of an algorithm.
 *
 */
class AlgoBrokerInterventionManager implements OrderManager2 {
    static private final Logger logger = Logger.getLogger(AlgoBrokerInterventionManager.class);

    private static final ResourceBundle api_bundle =
        ResourceBundle.getBundle("com.peltalor.api.api_resources");

    /**
     * Backs getOrderModel and holds each added intervention at most once, in the order added,
     * until its listener removes it.
     */
    private DefaultListModel interventions = new DefaultListModel();
    /**
     * Taken from the session at construction. Every placement goes out through its amendOrder, and
     * BIListener asks it to refresh order lists.
     */
    private JOrderManager orderManager;
    private JSession session;

    public AlgoBrokerInterventionManager(JSession ses) {
        this.orderManager = ses.getOrderManager();
        this.session = ses;
    }

    @Override
    public ListModel getOrderModel() {
        return interventions;
    }

    @Override
    public void submitOrder(Order order) throws OrderException {
        // Only broker intervention limit orders that are not completed can be placed. The check
        // runs before the placement is built, so no exchange lookup is made for other orders.
        if (! isSupported(order)) {
            throw new OrderException(api_bundle.getString("BrokerNotSupported"));
        }

        // Builds one limit child for all remaining lots at the parent's price. The constructor
        // throws if the exchange has no limit type or the parent has no price.
        SubOrderPlacement sop = new SubOrderPlacement(order);
        orderManager.amendOrder(order, sop);
    }

    /**
     * Gives the lots of the parent not yet taken by children: parent lots minus each child's
     * working and filled lots. For example, 10 lots with children working 3 and filled 2 leaves 5.
     * The result is not clamped, so it can be zero or negative when the children already cover the
     * parent.
     */
    private int countRemainingLots(Order order) {
        int available = order.getOrderInfo().getLots();
        if (order.getSubObjects() !=null) {
            for (Object o : order.getSubObjects()) {
                // Sub-objects are cast to Order, so a child of any other type raises
                // ClassCastException.
                Order kid = (Order)o;
                OrderInfo ai = kid.getOrderInfo();

                // Subtract lots already working or filled in child orders.
                available -= ai.getWorkingLots() + ai.getFilledLots();
            }
        }
        return available;
    }

    @Override
    public void splitOrder(Order order, List<OrderSpecification> specs) throws OrderException {
        // Test each amendment can be performed
        for (OrderSpecification osTemp : specs) {
            // Each specification is checked as an amendment against the parent's own order type,
            // so prices are compared only when that type needs a price. The first failure aborts
            // the whole split before anything is sent.
            amendOrder(order, osTemp, order.getOrderType());
        }

        if (! isSupported(order)) {
            throw new OrderException(api_bundle.getString("NoBrokerIntervention"));
        }

        // Amend order.
        int startIndex = order.getSubObjectCount() + 1;

        // New children are numbered after the existing ones: with 2 sub-orders, the first new
        // specification gets index 3. The placement also rejects the split once the running lot
        // total passes the remaining lots.
        SubOrderPlacement sop = new SubOrderPlacement(specs, countRemainingLots(order), startIndex);
        orderManager.amendOrder(order, sop);
    }

    @Override
    public void amendOrder(Order order, OrderAmendment os, OrderType ot) throws OrderException {
        // Only price rules are enforced, and only when the order type needs at least one price. An
        // amendment without a price passes unchecked, while a parent without a price fails. The
        // sign of prn_price.compareTo2(sev_price) decides the result: a negative value is refused
        // for a BUY parent and a positive value for a SELL parent.
        if (ot.getNumPricesReqd() > 0) {
            Price sev_price = os.getPrice();
            Price prn_price = order.getOrderInfo().getPrice();

            if (sev_price == null) {
                return;
            }
            if (prn_price == null) {
                throw new OrderException(api_bundle.getString("BrokerPriceNotSet"));
            }

            int diff = prn_price.compareTo2(sev_price);
            if (order.getSide() == Side.BUY && (diff < 0)) {
                throw new OrderException(api_bundle.getString("BrokerPriceHigherThanParent"));
            }
            if (order.getSide() == Side.SELL && (diff > 0)) {
                throw new OrderException(api_bundle.getString("BrokerPriceLowerThanParent"));
            }
        }
    }

    /**
     * Supported orders have order type id 202 and are not completed.
     */
    public boolean isSupported(Order order) {
        // Both conditions must hold: the type id must equal OrderType.ORDER_TYPE_BROKER_INT_LIMIT
        // and the order must not be completed.
        if (order.getOrderType().getOrderTypeId() != OrderType.ORDER_TYPE_BROKER_INT_LIMIT) {
            return false;
        }
        if (order.getOrderInfo().isCompleted()) {
            return false;
        }

        return true;
    }

    /**
     * A supported order can be cancelled as long as it doesn't have any sub-orders.
     */
    @Override
    public boolean isCancellable(Order order) {
        // Gaining any sub-order ends cancellability, and that is also what makes BIListener remove
        // the order from the interventions list.
        return (isSupported(order) && (order.getSubObjectCount() == 0));
    }

    @Override
    public void cancelOrder(Order order) throws OrderException {
        // Orders that are not JOrder are ignored without error. Otherwise the order is turned into
        // a specification by toOrderSpecification and sent as a split of its parent, so the
        // parent's price checks and lot limits apply.
        if (order instanceof JOrder) {
            List<OrderSpecification> specs = new LinkedList<OrderSpecification>();

            specs.add(toOrderSpecification((JOrder)order));

            Order parent = order.getParentOrder();
            splitOrder(parent, specs);
        }
    }

    public void addIntervention(JOrder order) {
        // Duplicates are skipped through the model's contains check, so an order never gets a
        // second BIListener.
        if (!interventions.contains(order)) {
            interventions.addElement(order);
            // The listener is not stored here. It stays reachable through the order's listener
            // registrations and removes itself later.
            new BIListener(order);
        }
    }

    /**
     * Watches one intervention order for changes to its sub-objects and its state.
     */
    private class BIListener  implements PropertyChangeListener {
        JOrder source;

        public BIListener(JOrder source) {
            this.source = source;
            source.addPropertyChangeListener("subObjects", this);
            source.addPropertyChangeListener("state", this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Each such change re-tests isCancellable. Once it is false, the order is dropped from
            // the model and both registrations are undone so later events are ignored. The order
            // manager then refreshes its lists for that order.
            if (!isCancellable(source)) {
                interventions.removeElement(source);
                source.removePropertyChangeListener("subObjects", this);
                source.removePropertyChangeListener("state", this);

                orderManager.updateOrderLists(source);
            }
        }
    }

    /**
     * Carries the algo values of one placement as a flat list. A COUNT_TAG comes first, then for
     * each child an INDEX_TAG, ORDER_TYPE_TAG, VOLUME_TAG and PRICE_TAG, plus a PRICE2_TAG where
     * two prices are needed.
     */
    private class SubOrderPlacement extends OrderAmendment {
        private List<AlgoValue> values = new LinkedList<AlgoValue>();

        // Split order parameters
        public SubOrderPlacement(List<OrderSpecification> specs, int available, int startIndex) throws OrderException {
            values.add(new AlgoValue(PriceOrderType.COUNT_TAG, Integer.valueOf(specs.size())));
            int nextIndex = startIndex;
            int total = 0;
            for (OrderSpecification spec: specs) {
                values.add(new AlgoValue(PriceOrderType.INDEX_TAG, nextIndex++));
                values.add(new AlgoValue(PriceOrderType.ORDER_TYPE_TAG, spec.getOrderType().getOrderType()));
                values.add(new AlgoValue(PriceOrderType.VOLUME_TAG, spec.getLots()));
                // Lots are totalled as they are added. With 5 lots remaining, specifications of 3
                // and 3 pass the first check and fail on the second, at a total of 6. A throw here
                // discards the partly filled list along with the instance.
                if ((total += spec.getLots()) > available) {
                    throw new OrderException(api_bundle.getString("BrokerTooManyLots"));
                }
                // PRICE_TAG always needs to be provided - Null (0) if not needed.
                if (spec.getOrderType().getNumPricesReqd() > 0) {
                    if (spec.getPrice() == null) {
                        throw new OrderException(api_bundle.getString("BrokerNoPrice"));
                    }
                    values.add(new FormattedAlgoValue(PriceOrderType.PRICE_TAG, spec.getPrice(), spec.getTradable().getStatus()));
                } else {
                    // Placeholder price for order types that need no price.
                    values.add(new AlgoValue(PriceOrderType.PRICE_TAG, "0"));
                }
                // PRICE2_TAG only provided for those order types that require it.
                if (spec.getOrderType().getNumPricesReqd() > 1) {
                    if (spec.getPrice2() == null) {
                        throw new OrderException(api_bundle.getString("BrokerNoSecondPrice"));
                    }
                    values.add(new FormattedAlgoValue(PriceOrderType.PRICE2_TAG, spec.getPrice2(), spec.getTradable().getStatus()));
                }
            }
        }

        // Place order manually.
        public SubOrderPlacement(Order order) throws OrderException {
            // A manual placement is always one child at index 1, whatever sub-orders already
            // exist.
            values.add(new AlgoValue(PriceOrderType.COUNT_TAG, Integer.valueOf(1)));
            values.add(new AlgoValue(PriceOrderType.INDEX_TAG, Integer.valueOf(1)));

            Exchange exg = order.getTradable().getExchange();
            // The child is always a limit order of the parent's exchange, whatever type the parent
            // has.
            OrderType ot = exg.getOrderType(OrderType.ORDER_TYPE_LIMIT); // Limit order.
            if (ot == null) {
                String message = MessageFormat.format(api_bundle.getString("BrokerLimitNotSupported"), exg.getName());
                throw new OrderException(message);
            }

            values.add(new AlgoValue(PriceOrderType.ORDER_TYPE_TAG, ot.getOrderType()));
            // Covers all lots still left on the parent, as counted by countRemainingLots.
            values.add(new AlgoValue(PriceOrderType.VOLUME_TAG, countRemainingLots(order)));
            Price price = order.getOrderInfo().getPrice();
            if (price == null) {
                throw new OrderException(api_bundle.getString("BrokerNoPrice"));
            }
            values.add(new FormattedAlgoValue(PriceOrderType.PRICE_TAG, price, order.getTradable().getStatus()));
            // Fails for order types that are not price order types.
            PriceOrderType pot = (PriceOrderType)order.getOrderType();
            
            // PRICE2_TAG only provided for those order types that require it.
            if (ot.getNumPricesReqd() > 1) {
                // The second price is taken from the parent's order info when the exchange's limit
                // type needs two prices.
                values.add(new FormattedAlgoValue(PriceOrderType.PRICE2_TAG, order.getOrderInfo().getPrice2(), 
                		order.getTradable().getStatus()));
            }
        }

        @Override
        public Collection<AlgoValue> getAlgoValues() {
            // Returns the internal list itself.
            return values;
        }
    }
    
    /**
     * Recovers the specification behind an order. A JApiOrder info returns its stored
     * specification. A JOrderInfo is rebuilt with its lots minus its filled lots, so 10 lots with
     * 4 filled gives 6. Any other info yields null.
     */
    public OrderSpecification toOrderSpecification(JOrder order) {
    	OrderInfo oi = order.getOrderInfo();
    	
    	if (oi instanceof JApiOrder)
    		return ((JApiOrder)oi).getOrderSpecification();
        if (oi instanceof JOrderInfo) {
        	return new OrderSpecification(order.getSide(), order.getTradable(), oi.getTraderAccount(), 
        			oi.getOrderType(), oi.getPrice(), oi.getPrice2(), oi.getLots()-oi.getFilledLots(), false, 
        			oi.getOpenClose(), oi.getGTD(), oi.getReference());
        }
        return null;
    }
}
