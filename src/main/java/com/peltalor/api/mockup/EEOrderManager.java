/*
 * Simulates an order manager for tests, building each placed order from its specification and
 * routing later amend, cancel and stop calls to the right handler. placeOrder picks the concrete
 * order class from three things: whether a synthetic handler is registered for the order type,
 * whether the tradable is an EEInstrument, and the kind of specification. assignToList keeps the
 * all-orders, working and completed Swing list models in step with each order's state. It runs
 * after placement and cancellation, and again on every "state" event this manager receives as a
 * listener of its orders. Amend and cancel try a parent OrderDelegate first, then a registered
 * SyntheticOrderManager, and only then call the MockOrder or EEOrder directly. Counters are kept
 * in a DefaultOrderStats keyed by exchange and trader account, and tag-keyed monitor lists receive
 * progress notifications and fills.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Side;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Fill;
import com.peltalor.api.IcebergOrderSpecification;
import com.peltalor.api.InactiveType;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderDelegate;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderProtector;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderStats;
import com.peltalor.api.OrderType;
import com.peltalor.api.OrderValidator;
import com.peltalor.api.Position;
import com.peltalor.api.Price;
import com.peltalor.api.PrismOrder;
import com.peltalor.api.SyntheticOrderManager;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;
import com.peltalor.api.TraderPosition;
import com.peltalor.api.common.AbstractTraderPosition;
import com.peltalor.api.TradersPositionListener;
import com.peltalor.api.common.DefaultOrderStats;
import com.peltalor.api.common.ExpiryDelegate;
import com.peltalor.api.common.OrderReplacement;
import com.peltalor.api.prism.PrismOrderManager;
import com.peltalor.util.KeyedListModel;
import com.peltalor.util.pair.Pair;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

// Test-Implementation of OrderManager.
class EEOrderManager extends EEFinancialObject implements OrderManager, PropertyChangeListener {
    /**
     * Holds whatever setZombie last received; no other code in this class reads it.
     */
    public ExpiryDelegate.Zombie zombie;
    /**
     * Handed to every order constructor in this class; it stays null until setOrderValidator is
     * called, so orders built earlier receive null.
     */
    private OrderValidator orderValidator;
    
    /**
     * Creates the prism order manager and, when the session has a prism manager, registers it as
     * the client-side handler for the prism exchange's order type 0.
     */
    EEOrderManager(EESession session) {
        super("ordermanager", session, ExpiryStatus.VALID);
        pom = new PrismOrderManager(session);
        // Without a prism manager no synthetic handler is registered, so every placed order falls
        // through to the direct MockOrder or EEOrder classes.
        if (session.getPrismManager() == null) return;
        registerSyntheticOrderManager(session.getPrismManager().getExchange().getOrderType(0), pom);
    }
    
    EEOrderManager(String objectId, EESession session) {
        super(objectId, session, ExpiryStatus.VALID);
        if (session.getPrismManager() == null) return;
        ListModel list = session.getPrismManager().getExchange().getOrderTypes();
        for (int i = 0; i < list.getSize(); i++) {
            registerSyntheticOrderManager((OrderType)list.getElementAt(i), pom);
        }
    }
    
    /**
     * Returns the cached position for the pair, creating and storing it on first request, so
     * repeated calls share one object. The key is the account name followed directly by the
     * tradable's full display name. The same map also serves getTraderPosition, so the cast throws
     * ClassCastException if a MockupTraderPosition was cached under the same key first.
     */
    EETraderPosition getPosition(EETraderAccount account, EETradable tradable) 
    {
        String key = account.getName()+tradable.getFullDisplayName();
        EETraderPosition position = (EETraderPosition)positionMap.get(key);
        if (position == null) {
            position = new EETraderPosition(tradable, account);
            positionMap.put(key, position);
        } 
        return position;
    }

    /**
     * Works like getPosition but creates a MockupTraderPosition; it shares positionMap with it, so
     * an EETraderPosition cached under the same key makes this cast throw.
     */
    MockupTraderPosition getTraderPosition(EETraderAccount account, EEInstrument tradable)
    {
        String key = account.getName()+tradable.getFullDisplayName();
        MockupTraderPosition position = (MockupTraderPosition)positionMap.get(key);
        if (position == null) {
            position = new MockupTraderPosition(tradable, account);
            positionMap.put(key, position);
        }
        return position;
    }
    
    /**
     * Returns the live model held in the field, which assignToList keeps adding to.
     */
    @Override
    public ListModel getOrders() {
        return orderList;
    }
   
    /**
     * Lookup by id is not supported, so every call throws.
     */
    @Override
    public Order getOrder(String orderId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ListModel getWorkingOrders(){
        return workingOrdersList;
    }
    
    @Override
    public ListModel getCompletedOrders(){
        return completedOrdersList;
    }

    /**
     * Gives the per-account ordered list that addPosition fills.
     */
    @Override
    public ListModel getTradablesWithFilledOrders(TraderAccount traderAccount) {
        return getFilledTradablesList(traderAccount);
    }
    
    /**
     * Each call takes the next shared counter value as the order id, so the first order placed
     * gets "1". A synthetic order type with a registered handler lets that handler create the
     * order. Otherwise EEInstrument tradables get the Mock classes and all other tradables get the
     * EE classes. Within each branch an iceberg specification wins over the broker-intervention
     * type check.
     */
    @Override
    public synchronized Order placeOrder(OrderSpecification orderSpecification) throws OrderException {
        i++; 
        SyntheticOrderManager orderHandler = isHandledClientSide(orderSpecification.getOrderType());
        Order order;
        
        // A specification without an order type is rejected before any order object is built,
        // though the counter has already moved on.
        if (orderSpecification.getOrderType() == null) throw new OrderException("Order Type not supported");
        
        // On this path the handler alone decides how the order is built; the statistics and list
        // updates below still run on whatever it returns.
        if (orderSpecification.getOrderType().isSynthetic() && orderHandler != null) {    // delegate to pls
            order = orderHandler.placeOrder(orderSpecification);
        }
        else if (orderSpecification.getTradable() instanceof EEInstrument) {
            if (orderSpecification instanceof IcebergOrderSpecification) {
                order = new IcebergOrder(Integer.toString(i), session, (IcebergOrderSpecification) orderSpecification, orderValidator);
            } else if (orderSpecification.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_BROKER_INT_LIMIT) { // broker intervention order type
                order = new MockupOrderGroup(Integer.toString(i), session, orderSpecification, orderValidator);
            } else {
                order = new MockOrder(Integer.toString(i), session, orderSpecification, orderValidator);
            }
        }
        else {
            if(orderSpecification instanceof IcebergOrderSpecification) {
                order = new EEIcebergOrder(Integer.toString(i), session, (IcebergOrderSpecification) orderSpecification, orderValidator);
            } else {
                if (orderSpecification.getOrderType().getOrderTypeId() == OrderType.ORDER_TYPE_BROKER_INT_LIMIT) { // broker intervention order type
                    order = new EEBrokerInterventionOrder(Integer.toString(i), session, orderSpecification, orderValidator);
                } else {
                    order = new EEOrder(Integer.toString(i), session, orderSpecification, orderValidator); 
                }
            }
        }

        // statistics
        orderStats.updateStats(new Pair(order.getTradable().getExchange(), order.getOrderInfo().getTraderAccount()),OrderStats.CounterType.PLACE_COUNTER, 1);
        // Puts the order into the all-orders list and into the working or completed list that
        // matches its current state, before any listener is attached.
        assignToList(order);
        
        if(!orderSpecification.getTraderAccount().equals("Market")) {
             // assign a property change listener
            order.addPropertyChangeListener(this);
            
            // An inactive order is set to the local-inactive state only when it is an EEOrder, and
            // it is not added to a position here; setOrderActive adds it once it is activated.
            if (orderSpecification.isInactive()) {
               if (order instanceof EEOrder) {
                  EEOrder eeOrder = (EEOrder) order;  
                  eeOrder.orderStateChange(15); // local inactive
               }    
            } else {  
               // Iceberg orders are never added to the trader position here; every other active
               // order is.
               if (!(orderSpecification instanceof IcebergOrderSpecification)) {
                  AbstractTraderPosition position = (AbstractTraderPosition) orderSpecification.getTradable().getTraderPosition(orderSpecification.getTraderAccount());
                  position.addOrder(order);
               }
            }
        }

        return order;
    }
    
    /**
     * Counter shared by placeOrder and placeChildOrder across every instance of this class,
     * incremented before each id is built.
     */
    static int i = 0;
    
    public Order placeOrder(OrderSpecification spec1, OrderSpecification spec2) throws OrderException {
        return null;
    }

    /**
     * Same as the three-argument form with delegates honoured.
     */
    @Override
    public void amend(Order order, OrderAmendment orderAmendment)
    throws OrderException {
        amend(order, orderAmendment, false);
    }
    
    /**
     * Routing order: a parent OrderDelegate takes over unless ignoreDelegates is true, then a
     * registered synthetic handler, then a direct amend on the order. Only the direct path
     * increments AMEND_COUNTER.
     */
    @Override
    public void amend(Order order, OrderAmendment orderAmendment, boolean ignoreDelegates) throws OrderException {
        if (!ignoreDelegates) {
            Order parent = order.getParentOrder();
            // The delegate path returns at once, so neither the synthetic handler nor the
            // statistics see this amendment.
            if (parent != null && parent instanceof OrderDelegate) {
                OrderDelegate delegate = (OrderDelegate)parent;
                delegate.amend(order, orderAmendment);

                return;
            
            }
        }
        // With no handler the order is assumed to be a MockOrder or an EEOrder; any other type
        // makes the cast throw ClassCastException.
        SyntheticOrderManager orderHandler = isHandledClientSide(order.getOrderType());
        if (orderHandler != null) {
            orderHandler.amend(order, orderAmendment);
        }
        else { 
           // Any order without a synthetic handler is an EEOrder or a MockOrder.
           if (order instanceof MockOrder) {
               ((MockOrder)order).amend(orderAmendment);
           } else {
               ((EEOrder)order).amend(orderAmendment);
           }

           // statistics
           orderStats.updateStats(new Pair(order.getTradable().getExchange(), order.getOrderInfo().getTraderAccount()),OrderStats.CounterType.AMEND_COUNTER, 1);
        }
    }

    /**
     * The same amendment goes to every order in turn. This form never checks for a parent
     * OrderDelegate and records no amend statistics. An exception stops the loop, leaving earlier
     * orders amended and later ones untouched.
     */
    @Override
    public void amend(List<Order> orders, OrderAmendment amends) throws OrderException {
        for (Iterator iter = orders.iterator(); iter.hasNext();) {
            Order o = (Order)iter.next();
            SyntheticOrderManager orderHandler = isHandledClientSide(o.getOrderType());
            if (orderHandler != null) {
                orderHandler.amend(o, amends);
            }
            else if (o instanceof MockOrder) {
                ((MockOrder)o).amend(amends);
            }
            else {
                EEOrder eeOrder = (EEOrder)o;
                eeOrder.amend(amends);
            }
        }
    }

    /**
     * A null filter argument matches any value. Tradable and account are compared by identity,
     * price by compareTo, so 100.0 and 100.00 match when their Price compares equal. Only orders
     * whose info reports canCancel are returned.
     */
    @Override
    public synchronized ArrayList getOrdersToCancel(Side buySell, Tradable tradable, Price price, TraderAccount traderAccount) {
        // The local list shadows the field of the same name; the returned list is new, so callers
        // can cancel from it while the working list changes.
        ArrayList orderList = new ArrayList();
     
        for (int i = 0, count = workingOrdersList.getSize(); i < count; i++){
            Order order = (Order)workingOrdersList.get(i);
            OrderInfo info = order.getOrderInfo();
            
            if (tradable != null && tradable != order.getTradable()) continue;
            if (traderAccount != null && traderAccount != info.getTraderAccount()) continue;
            if (price != null && price.compareTo(info.getPrice()) != 0) continue;
            if (buySell != null && buySell != order.getBuySell()) continue;
            
            if (info.canCancel())    orderList.add(order);
        }

        return orderList;    
    }

    /**
     * Same as the filtered form with no filters: every working order that can currently be
     * cancelled.
     */
    @Override
    public synchronized ArrayList getOrdersToCancel() {
        ArrayList orderList = new ArrayList();

        for (int i = 0, count = workingOrdersList.getSize(); i < count; i++){
            Order order = (Order)workingOrdersList.get(i);
            OrderInfo info = order.getOrderInfo();

            if (info.canCancel()) orderList.add(order);
        }
        
        return orderList;    
    }

    /**
     * Cancels on behalf of the session's own user id.
     */
    @Override
    public synchronized void cancel(Order o) throws OrderException {
        cancel(o, session.getUserID());
    }

    /**
     * A parent OrderDelegate handles the cancel when present, otherwise a synthetic handler,
     * otherwise the order itself: a MockOrder is refreshed, an EEOrder is marked cancelled.
     * CANCEL_COUNTER rises only on that last path. The userName argument is not used.
     */
    @Override
     public void cancel(Order o, String userName) throws OrderException {
        SyntheticOrderManager orderHandler = isHandledClientSide(o.getOrderType());
        Order p = o.getParentOrder();

        if (p != null && p instanceof OrderDelegate) {
            OrderDelegate od = (OrderDelegate)p;
            od.cancel(o);
        }
        else {
            if (orderHandler != null) {
                orderHandler.cancel(o);
            }
            else {
                if (o instanceof MockOrder) {
                    ((MockOrder)o).refresh();
                } else {
                    ((EEOrder)o).setCancelled();
                }

                // statistics
                orderStats.updateStats(new Pair(o.getTradable().getExchange(), o.getOrderInfo().getTraderAccount()), OrderStats.CounterType.CANCEL_COUNTER, 1);

            }
        }   
        // Runs after every path so the order moves from working to completed once its state
        // reports completion.
        assignToList(o);
    }


    /**
     * The flag has no effect; this is a plain cancel.
     */
    @Override
    public synchronized void cancel(Order o, boolean byTradablePlusAccount) throws OrderException {
        cancel(o);
    }


    /**
     * The amendment and cancel reason are not used; this is a plain cancel.
     */
    @Override
    public void cancel(Order order, boolean byTradablePlusAccount,
            OrderAmendment orderAmendment, String aCancelReason) throws OrderException {
        cancel(order);
    }

    /**
     * Each order is cancelled in list order; an exception stops the loop and leaves the rest
     * working.
     */
    @Override
    public synchronized void cancel(List<Order> orderList, boolean byExchange) throws OrderException {
        for (int i = 0, count = orderList.size(); i < count; i++) {
            Order order = orderList.get(i);
            cancel(order, byExchange);
        }
    }

    /**
     * Works from a snapshot of cancellable orders, because each cancel can remove entries from
     * workingOrdersList and would shift indices during a direct walk.
     */
    @Override
    public synchronized void cancelWorkingOnExit() throws OrderException {
        ArrayList orders = getOrdersToCancel();
        for (int i = 0, count = orders.size(); i < count; i++) {
            Order order = (Order)orders.get(i);
            cancel(order);
        }
    }
    
    /**
     * Set after the first run so later non-forced calls skip the body.
     */
    boolean haveSubscribedForPositionUpdates = false;
    /**
     * getFilledTradablesList calls this with force false, so the body runs on the first list
     * request and afterwards only when forced.
     */
    public void subscribeForPositionUpdates(boolean force) {
        if(!haveSubscribedForPositionUpdates || force) {
            // iterate on trader accounts
            ListModel l = session.getDataSource().getAccounts();
        
            for (int i = 0; i < l.getSize(); i++) {
                TraderAccount elementAt = (TraderAccount) l.getElementAt(i);
            }
            
            haveSubscribedForPositionUpdates = true;
            
            // A forced run also fires a "Reconnection" property change with null old and new
            // values.
            if(force) {
                firePropertyChange("Reconnection", null, null);
            }
        }
    }
    
    /**
     * Every order passed to assignToList except those of the account named "Market"; entries are
     * added but never removed in this class.
     */
    private EEFinancialObjectListModel orderList = new EEFinancialObjectListModel(true, false);
    /**
     * After assignToList, each top-level non-Market order is in exactly one of this list and
     * completedOrdersList; child orders are in neither.
     */
    private DefaultListModel workingOrdersList = new DefaultListModel();
    private DefaultListModel completedOrdersList = new DefaultListModel();
    /**
     * Maps each TraderAccount object to its KeyedListModel of tradables, created on first request.
     */
    private HashMap filledTradablesMap = new HashMap();
    /**
     * Maps a caller's tag to the list model that receives progress notifications.
     */
    private HashMap orderMonitorMap = new HashMap();
    /**
     * Maps a caller's tag to the list model that receives fills.
     */
    private HashMap orderFillMonitorMap = new HashMap();
    /**
     * Position cache shared by getPosition and getTraderPosition, keyed by account name plus
     * tradable display name.
     */
    private HashMap positionMap = new HashMap();
    /**
     * Maps an OrderType to its client-side handler; lookups depend on the OrderType's equals and
     * hashCode.
     */
    private HashMap syntheticOrderManagers = new HashMap();
    /**
     * Created on the first addPropertyChangeListener call.
     */
    private PropertyChangeSupport changeSupport;
    private final DefaultOrderStats orderStats = new DefaultOrderStats();


    /**
     * Assigned only by the single-argument constructor.
     */
    private PrismOrderManager pom;
    
    /**
     * The first request for a tag creates an empty model; later requests with the same tag return
     * that same model, which notifyOperationProgress appends to.
     */
    @Override
    public DefaultListModel getOrderMonitor(String orderMonitorTag) {
        // check if we have such an order monitor
        DefaultListModel orderMonitor = (DefaultListModel)orderMonitorMap.get(orderMonitorTag);

        if (orderMonitor == null) {
            orderMonitor = new DefaultListModel();
            orderMonitorMap.put(orderMonitorTag, orderMonitor);
        }

        return orderMonitor;
    }

    /**
     * Like getOrderMonitor, but the model collects Fill objects from notifyOrderFill.
     */
    @Override
    public DefaultListModel getOrderFillMonitor(String orderMonitorTag) {
        // check if we have such an order monitor
        DefaultListModel orderMonitor = (DefaultListModel)orderFillMonitorMap.get(orderMonitorTag);

        if (orderMonitor == null) {
            orderMonitor = new DefaultListModel();
            orderFillMonitorMap.put(orderMonitorTag, orderMonitor);
        }

        return orderMonitor;
    }

    /**
     * Clears the model before dropping it, so anyone still holding it sees it empty; a later
     * request with the same tag gets a new model.
     */
    @Override
     public void releaseOrderMonitor(String orderMonitorTag) {
        // check if we have such an order monitor
        DefaultListModel orderMonitor = (DefaultListModel)orderMonitorMap.get(orderMonitorTag);

        if (orderMonitor != null) {
            orderMonitor.clear();
            orderMonitorMap.remove(orderMonitorTag);
        }
     }

    /**
     * Same as releaseOrderMonitor, for the fill monitor map.
     */
    @Override
     public void releaseOrderFillMonitor(String orderMonitorTag) {
        // check if we have such an order monitor
        DefaultListModel orderMonitor = (DefaultListModel)orderFillMonitorMap.get(orderMonitorTag);

        if (orderMonitor != null) {
            orderMonitor.clear();
            orderFillMonitorMap.remove(orderMonitorTag);
        }
     }


    // EE specific: 
    protected void assignToList(Order order)
    {  
        // The contains checks make repeat calls harmless, so state changes, cancels and placement
        // can all call this. For example, when a working order completes, a call removes it from
        // the working list and adds it to the completed list, and a second call changes nothing.
        if(!orderList.contains(order)){
            String traderAccountName = order.getOrderInfo().getTraderAccount().getName();
            if(!traderAccountName.equals("Market")) 
              orderList.addElement(order);
        }

        // if it is a child order: do not show it in working or completed
        if (order.getParentOrder() != null)	return;

        // Only top-level orders get here, since child orders returned above after joining the
        // all-orders list.
        String traderAccountName = order.getOrderInfo().getTraderAccount().getName();
            if(!traderAccountName.equals("Market")) {
            OrderInfo orderInfo = order.getOrderInfo();
            if(orderInfo.isCompleted()){
                if(workingOrdersList.contains(order)) {
                    workingOrdersList.removeElement(order);
                }
                if(!completedOrdersList.contains(order))
                    completedOrdersList.addElement(order);
            } else {
                if(!workingOrdersList.contains(order))
                    workingOrdersList.addElement(order);
                if(completedOrdersList.contains(order)) {
                    completedOrdersList.removeElement(order);
                }
            }
        } else if(order.getOrderInfo().isCompleted()) {//dispose early
            // Orders of the "Market" account never enter any list, and they are disposed as soon
            // as they report completion.
            if (order instanceof MockOrder) {
                ((MockOrder)order).dispose();
            } else {
                ((EEOrder)order).dispose();
            }
        }
    }

    /**
     * Registered on orders by placeOrder and addSyntheticOrder. Only "state" events lead to
     * reassignment, and the event source must be an Order or the cast throws.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        Order order = (Order)evt.getSource();
        String propertyName = evt.getPropertyName();

        if (propertyName.equals("state")) {
            assignToList(order);
        }
    }

    /**
     * Each account gets one ordered, monitored KeyedListModel, created on first request and reused
     * afterwards.
     */
    protected KeyedListModel getFilledTradablesList(TraderAccount traderAccount) {
        subscribeForPositionUpdates(false);

        KeyedListModel tradableList = (KeyedListModel)filledTradablesMap.get(traderAccount);

        if (tradableList == null) {
            tradableList = new KeyedListModel();
            tradableList.setOrdered(true);
            tradableList.setMonitored(true);
            filledTradablesMap.put(traderAccount, tradableList);
        }

        return tradableList;
    }
    
    /**
     * Adds the tradable to the account's list at most once. It returns without adding when the
     * position's buy count equals its open count.
     */
    protected void addPosition(TraderAccount traderAccount, Tradable tradable) {
        KeyedListModel tradableList = getFilledTradablesList(traderAccount);
        if (tradableList.contains(tradable)) return;
        
        // check if our position is 0
        Position pos = tradable.getTraderPosition(traderAccount);
        if (pos.getBuyCount() == pos.getOpenCount()) return;

        tradableList.add(tradable);
    }
    
    /**
     * One notification object is shared by every registered monitor; with no monitors registered
     * nothing is created beyond it.
     */
    protected void notifyOperationProgress(int type, Order order)
    {
        PLSOrderProgressNotification notification = new PLSOrderProgressNotification(type, order);
        
        Iterator iter = orderMonitorMap.values().iterator();
        while (iter.hasNext()) {
            DefaultListModel orderMonitor = (DefaultListModel)iter.next();
            orderMonitor.addElement(notification);
        }
    }

    /**
     * Appends the same Fill to every fill monitor; no monitors means no effect.
     */
    void notifyOrderFill(Fill fill) {
        Iterator iter = orderFillMonitorMap.values().iterator();
        while(iter.hasNext()) {
            DefaultListModel orderFillMonitor = (DefaultListModel) iter.next();
            orderFillMonitor.addElement(fill);
        }
    }

    public void purgeOrders(EETradable tradable)
    {
        ListModel accounts = session.getDataSource().getAccounts();

        for (int i = 0, ii = accounts.getSize(); i < ii; i++) {
            EETraderAccount account = (EETraderAccount)accounts.getElementAt(i);
            KeyedListModel tradableList = getFilledTradablesList(account);
            if (tradableList.contains(tradable)) {
               EETraderPosition position = getPosition(account, tradable);
             }
        }
    }

    /**
     * Removes orders for the tradable, compared by identity, from the working and completed lists;
     * the all-orders list keeps them. After a removal the index steps back, because the next
     * element slides into the freed slot. For example, with orders for the tradable at 0 and 1,
     * removing index 0 moves the second to 0, and i-- makes the loop check index 0 again.
     */
    public void clearOrdersFor(Tradable t)
    {

            // go through all order lists and remove orders with that tradable
       for (int i = 0;  i < workingOrdersList.getSize(); i++) {
            Order o = (Order)workingOrdersList.getElementAt(i);

            if (o.getTradable() == t) {
               workingOrdersList.remove(i);
               i--;
            }
        }

        // Completed EEOrders also get removeExpired called before they leave the list; other order
        // types are only removed.
        for (int i = 0;  i < completedOrdersList.getSize(); i++) {
            Order o = (Order)completedOrdersList.getElementAt(i);
            if (o.getTradable() == t)                {
                if (o instanceof EEOrder) {
                    EEOrder eeOrder = (EEOrder)o;

                    eeOrder.removeExpired();
                }
                completedOrdersList.remove(i);
                i--;
            }
        }
    }
    
    /**
     * Returns the filled-tradables list for the given account, the same model
     * getTradablesWithFilledOrders gives.
     */
    public ListModel getOrdersForAccount(AbstractTradable2 account) {
        return getFilledTradablesList(account);
    }

    public void setOrderLocked(Order order, boolean locked) throws OrderException {
        cancel(order, locked);
    }

    @Override
    protected boolean doPurge() {
        return false;
    }

    @Override
    protected ArrayList<ExpiryDelegate> getExpiredObjects() {
        return null;
    }
    
    /**
     * Stores the zombie in the public field.
     */
    @Override
    public void setZombie(ExpiryDelegate.Zombie z) {
        zombie = z;
    }

    /**
     * Immutable pair of a caller-chosen type code and its order, appended to every order monitor
     * by notifyOperationProgress.
     */
    public static class PLSOrderProgressNotification implements OrderProgressNotification
    {
        private int     type;
        private Order order;

        PLSOrderProgressNotification(int type, Order order)
        {
            this.type = type;
            this.order = order;
        }

        @Override
        public int getType()
        {
            return type;
        }

        @Override
        public Order getOrder()
        {
            return order;
        }
    }

    public void addTraderPositionListener(TraderAccount aTraderAccount, TradersPositionListener listener){
    }

    /**
     * The support object is created lazily, so a remove before any add is ignored.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (changeSupport == null)
            changeSupport = new PropertyChangeSupport(this);

        changeSupport.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (changeSupport != null)
            changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Only orders whose type has a registered synthetic handler are stopped; for any other type
     * this does nothing.
     */
    @Override
    public void stop(PrismOrder order) throws OrderException {
        SyntheticOrderManager orderHandler = isHandledClientSide(order.getOrderType());
        if (orderHandler != null) orderHandler.stop(order);
    }

    /**
     * Stops each order in turn; an exception leaves the remaining orders running.
     */
    @Override
    public void stop(List<PrismOrder> orders) throws OrderException {
        for (Iterator iter = orders.iterator(); iter.hasNext();) {
            PrismOrder order = (PrismOrder)iter.next();
            stop(order);
        }
    }

    /**
     * Activation acts only on a locally inactive order: it adds the order back to its position,
     * then picks a state from the fill. For example, 10 lots with 4 filled gives the partially
     * filled state, 10 filled gives completed, and 0 filled gives working. Deactivation acts only
     * on an active order, removes it from the position and marks it local inactive. Any other
     * combination returns the order unchanged.
     */
    public Order setOrderActive(Order order, boolean active) throws OrderException {
        if (active && order.getOrderInfo().isLocalInactive()) {
            AbstractTraderPosition pos = (AbstractTraderPosition) order.getTradable().getTraderPosition(order.getOrderInfo().getTraderAccount());
            pos.addOrder(order);
            if (order.getOrderInfo().getFilledLots() == order.getOrderInfo().getLots()) { // completed = all is filled
                changeState(order, 8);
            } else if(order.getOrderInfo().getFilledLots() == 0) { // working = nothing is filled
                changeState(order, 3);
            } else {
                changeState(order, 7); // when partially filled
            }
        } else if (!active && !order.getOrderInfo().isLocalInactive()) {
            AbstractTraderPosition pos = (AbstractTraderPosition) order.getTradable().getTraderPosition(order.getOrderInfo().getTraderAccount());
            pos.removeOrder(order);
            changeState(order, 15); // local inactive
        }
        return order;
    }

    /**
     * Applies the state through the MockOrder or EEOrder interface; any other order type makes the
     * cast throw.
     */
    private void changeState(Order order, int state) {
        if (order instanceof MockOrder) {
            ((MockOrder)order).addState(state);
        } else {
            ((EEOrder)order).orderStateChange(state);
        }
    }

    /**
     * The inactive type is not used; every deactivation becomes local inactive.
     */
    @Override
    public Order deactivateOrder(Order order, InactiveType type) throws OrderException{
        return setOrderActive(order,false);
    }

    @Override
    public Order activateOrder(Order order) throws OrderException{
        // reactivation is not supported
        return null;
    }

    @Override
    public boolean canActivateOrder(Order order){
        return false;
    }

    @Override
    public boolean canDeactivateOrder(Order order){
        return false;
    }

    /**
     * Passes the checked flag to a MockOrder, or else to the order cast to EEOrder.
     */
    @Override
    public void checkOrder(Order order, boolean checked) throws OrderException{
        if (order instanceof MockOrder) {
            ((MockOrder)order).setChecked(checked);
        } else {
            ((EEOrder)order).setChecked(checked);
        }
    }

    /**
     * Places orders one by one in list order; an exception leaves earlier orders placed and drops
     * the collected list.
     */
    @Override
    public List<Order> placeOrder(List<OrderSpecification> orderSpecifications) throws OrderException {
        List<Order> orderList = new ArrayList<Order>();
        for (OrderSpecification orderSpecification : orderSpecifications) {
            // place order
            Order order = placeOrder(orderSpecification);

            orderList.add(order);
        }
        return orderList;
    }

    /**
     * Each child order is assigned again after placeChildOrder already did so; the contains checks
     * in assignToList make the second call change nothing.
     */
    public List<Order> placeChildOrder(List<OrderSpecification> orderSpecifications, Order parentOrder, boolean isMarket, int correctedProtectionType) {
        List<Order> orderList = new ArrayList<Order>();

        for (Iterator iter = orderSpecifications.iterator(); iter.hasNext();) {
            OrderSpecification spec = (OrderSpecification)iter.next();
            Order order = placeChildOrder(spec, parentOrder, isMarket, correctedProtectionType);
            orderList.add(order);

            assignToList(order);
        }
        return orderList;
    }

    /**
     * Child ids take the form "childorder N" from the shared counter. The specification's account
     * and tradable must be EE types, or the casts throw. The order is added to its position and
     * the all-orders list, but gets no property listener from this manager and no statistics
     * count.
     */
    public Order placeChildOrder(OrderSpecification orderSpecification, Order parentOrder, boolean isDerived, int type) {
        i++;
        Order order;
        order = new EEOrder("childorder "+Integer.toString(i), session, orderSpecification, parentOrder, isDerived, type, orderValidator);

        // maintain position object for the new child order
        EETraderAccount account = (EETraderAccount)orderSpecification.getTraderAccount();
        EETradable t = (EETradable)orderSpecification.getTradable();
        EETraderPosition position = getPosition(account, t);
        position.addOrder(order);

        assignToList(order);
        return order;
    }

    /**
     * Returns null when no handler is registered for the type, which the routing methods read as
     * handle directly.
     */
    @Override
    public SyntheticOrderManager isHandledClientSide(OrderType type) {
        return (SyntheticOrderManager) syntheticOrderManagers.get(type);
    }

    public OrderProtector getProtector()
    {
       return null;
    }

    /**
     * Listens first, so later state changes keep the synthetic order in the right list, then
     * places it in the lists.
     */
    @Override
    public void addSyntheticOrder(Order syntheticOrder) {
        syntheticOrder.addPropertyChangeListener(this);
        assignToList(syntheticOrder);
    }

    @Override
    public OrderStats getOrderStats() {
        return orderStats;


    }

    /**
     * Affects only orders created after this call.
     */
    @Override
    public void setOrderValidator(OrderValidator validator) {
       orderValidator = validator;
    }

    /**
     * A delegating parent is told first, and the method then continues. The replacement market
     * order takes the original's side, account, prices, working lots, open/close flag, GTD and
     * reference. The market order is placed before the original is cancelled, so if placement
     * throws the original is left working.
     */
    @Override
    public void gotoMarket(Order order) throws OrderException {
        if (!order.isGotoMarketAllowed()) throw new OrderException("Order cannot be sent to market");

            // let a delegating parent order handle it as well
        if(order.getParentOrder() instanceof OrderDelegate){
            OrderDelegate protector = (OrderDelegate)order.getParentOrder();
            protector.gotoMarket(order);
        }

        // The exchange must offer a market order type; without one nothing is placed or cancelled.
        OrderType marketOrderType = order.getTradable().getExchange().getOrderType(OrderType.ORDER_TYPE_MARKET); // market order type
        if (marketOrderType == null) throw new OrderException("Order cannot be sent to market, as market order is not supported by exchange");
            // create a new order
        OrderSpecification marketOrderSpec = new OrderSpecification(order.getBuySell(),
                                                 order.getTradable(),
                                                 order.getOrderInfo().getTraderAccount(),
                                                 marketOrderType,
                                                 order.getOrderInfo().getPrice(),
                                                 order.getOrderInfo().getPrice2(),
                                                 order.getOrderInfo().getWorkingLots(),
                                                 true,
                                                 order.getOrderInfo().getOpenClose(),
                                                 order.getOrderInfo().getGTD(),
                                                 order.getOrderInfo().getReference());

        // Goes through the normal placeOrder path, so the market order is counted, listed and
        // added to its position like any other.
        Order marketOrder = placeOrder(marketOrderSpec);
            // cancel the original order and record its replacement
        cancel(order);
        new OrderReplacement(this, order, marketOrder);
 
    }

    @Override
    public void flatten(TraderPosition traderPosition, TraderAccount traderAccount) {
    }

    @Override
    public void reverse(TraderPosition traderPosition, TraderAccount traderAccount) {
    }

    public Order protectOrder(Order order, int profit, int loss) throws OrderException {
        return null;

    }

    public boolean canProtectOrder(Order order){
        return false;

    }

    public Order getProtectionOrder(Order parent) {
        return null;

    }

    /**
     * A later registration for the same type replaces the earlier handler.
     */
    @Override
    public void registerSyntheticOrderManager(OrderType o, SyntheticOrderManager orderMngr) {
        syntheticOrderManagers.put(o,orderMngr);
    }

    public void cancelPrismOrdersOnExit() throws OrderException {

    }

    @Override
    public void removeOrder(Order order){

    }

    @Override
    public void removeFill(Fill fill){

    }

    @Override
    public void updatePrices(Tradable tradable){

    }

    @Override
    public void updateMarketPrice(Tradable tradable, Price price, int size, Side side){

    }
}
