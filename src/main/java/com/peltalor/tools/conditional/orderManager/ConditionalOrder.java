package com.peltalor.tools.conditional.orderManager;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * An order held on the client that works through orders it places at the exchange (its sub
 * orders). Its state is a history of ConditionalOrderInfo: each change adds a new info and fires
 * an "orderInfo" event, plus a "state" event when the state moved.
 */
public abstract class ConditionalOrder implements Order
{
    /**
     * Kept from construction so the type, tradable and side never change, even after amendments
     * publish new infos.
     */
    protected final OrderSpecification orderSpec;
    protected final ConditionalOrderManager orderManager;

    /**
     * Built with this order as the event source, so listeners of every property see this order as
     * the source.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final DefaultListModel orderHistory = new DefaultListModel();
    private final DefaultListModel fills = new DefaultListModel();
    private final DefaultListModel subOrderList = new DefaultListModel();
    private final Date timeEntered = new Date();
    private ConditionalOrderInfo orderInfo;
    private ExpiryStatus expiryStatus = ExpiryStatus.VALID;

    /** hands the fills of the sub orders on to the listeners of this order */
    private final PropertyChangeListener subOrderFillListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // The old value is null, so the event always fires. Listeners get the sub order that
            // filled as the new value, not the fill itself.
            propertyChangeSupport.firePropertyChange(FILLS_PROPERTY, null, evt.getSource());
        }
    };

    /**
     * @param spec the order as the user asked for it
     * @param patsId the id the order shows under
     * @param orderManager the manager that placed it
     * @param amendableFields the OrderInfo.ORDER_AMEND_* fields that may be amended, -1 for all
     */
    protected ConditionalOrder(OrderSpecification spec, String patsId, ConditionalOrderManager orderManager,
        int amendableFields)
    {
        this.orderSpec = spec;
        this.orderManager = orderManager;
        // The first info goes into the history at once, so the history is never empty and
        // addOrderInfo always has a non-null previous info to compare with.
        orderInfo = new ConditionalOrderInfo(spec, patsId, amendableFields);
        orderHistory.addElement(orderInfo);
    }

    /** places the sub orders */
    public abstract void submit() throws OrderException;

    public abstract void cancel() throws OrderException;

    public abstract void amend(OrderAmendment amendment) throws OrderException;

    /** a text for the audit log telling how the order stands */
    public abstract String getDescription();

    /** the sequence numbers of the sub orders */
    protected abstract long[] getSequences();

    public abstract boolean isReadOnly();

    public abstract boolean isModifiable();

    public abstract ListModel getSubObjectListModel();

    /**
     * Publishes a new info: it becomes the current one, joins the history, and listeners hear
     * "orderInfo" (and "state" when the state changed).
     */
    protected void addOrderInfo(ConditionalOrderInfo info)
    {
        // The current info and the history are updated before any event fires, so a listener that
        // calls getOrderInfo sees the new info.
        ConditionalOrderInfo old = orderInfo;
        orderInfo = info;
        orderHistory.addElement(info);
        propertyChangeSupport.firePropertyChange(ORDERINFO_PROPERTY, old, info);
        // States are compared as ints, so "state" fires only on a real change. Example: QUEUED to
        // SENT fires it, SENT to SENT does not.
        if (old.getOrderState() != info.getOrderState()) {
            propertyChangeSupport.firePropertyChange(STATE_PROPERTY, old.getOrderState(), info.getOrderState());
        }
        // A change in lots alone, with filled lots the same, fires no filled lots event.
        if (old.getFilledLots() != info.getFilledLots()) {
            propertyChangeSupport.firePropertyChange(FILLED_LOTS_PROPERTY, old.getFilledLots(), info.getFilledLots());
        }
    }

    /** publishes a copy of the current info in the given state */
    protected void updateState(int state)
    {
        // A copy, so an info already handed to listeners as an old or new value is never changed
        // afterwards.
        ConditionalOrderInfo info = orderInfo.copy();
        info.setOrderState(state);
        addOrderInfo(info);
    }

    /** publishes a copy of the current info with the given state, lots and filled lots */
    protected void updateStateFills(int state, int lots, int filledLots)
    {
        ConditionalOrderInfo info = orderInfo.copy();
        info.setOrderState(state);
        info.setLots(lots);
        // Nothing here checks filled lots against lots; the caller keeps filled lots no greater
        // than lots.
        info.setFilledLots(filledLots);
        addOrderInfo(info);
    }

    /**
     * Whether a sub order is still on its way to the exchange (queued or sent), so its state says
     * nothing yet.
     */
    protected boolean isLive(Order order)
    {
        // A sub order not yet created counts as not live.
        if (order == null) {
            return false;
        }
        int state = order.getOrderInfo().getOrderState();
        // Any other state returns false.
        return state == OrderInfo.ORDER_STATE_QUEUED || state == OrderInfo.ORDER_STATE_SENT;
    }

    /**
     * Takes a sub order into the sub order list and follows its fills.
     */
    protected void listenTo(Order order)
    {
        subOrderList.addElement(order);
        // Only the sub order's fills are followed. An order added twice is listed twice and has
        // its fills passed on twice.
        order.addPropertyChangeListener(FILLS_PROPERTY, subOrderFillListener);
        // Old and new values are the list sizes before and after adding, for example 0 and 1 for
        // the first sub order, so the event always fires.
        propertyChangeSupport.firePropertyChange(SUB_OBJECTS, subOrderList.getSize() - 1, subOrderList.getSize());
    }

    protected ListModel getListModel()
    {
        return subOrderList;
    }

    protected PropertyChangeSupport getPropertyChangeSupport()
    {
        return propertyChangeSupport;
    }

    protected void setExpiryStatus(ExpiryStatus expiryStatus)
    {
        ExpiryStatus old = this.expiryStatus;
        this.expiryStatus = expiryStatus;
        // Setting the status it already has fires nothing, because PropertyChangeSupport skips
        // equal non-null values.
        propertyChangeSupport.firePropertyChange(EXPIRY_PROPERTY, old, expiryStatus);
    }

    @Override
    public ExpiryStatus getExpiryStatus()
    {
        return expiryStatus;
    }

    @Override
    public OrderInfo getOrderInfo()
    {
        return orderInfo;
    }

    @Override
    public OrderType getOrderType()
    {
        return orderSpec.getOrderType();
    }

    @Override
    public Tradable getTradable()
    {
        return orderSpec.getTradable();
    }

    @Override
    public Order getParentOrder()
    {
        // A conditional order is always top level.
        return null;
    }

    @Override
    public Side getBuySell()
    {
        return orderSpec.getBuySell();
    }

    @Override
    public ListModel getOrderHistory()
    {
        return orderHistory;
    }

    /** the fills are those of the sub orders; this order has none of its own */
    @Override
    public ListModel getFills()
    {
        return fills;
    }

    @Override
    public ListModel getLogicalFills()
    {
        // Fills and logical fills are the same list model.
        return fills;
    }

    @Override
    public boolean isChecked()
    {
        return false;
    }

    @Override
    public boolean isManaged()
    {
        return true;
    }

    @Override
    public boolean isHidden()
    {
        return false;
    }

    /** the sub orders go into the position; this order would count them twice */
    @Override
    public boolean shouldBeAddedToPosition()
    {
        return false;
    }

    @Override
    public Date getTimeEntered()
    {
        return timeEntered;
    }

    @Override
    public boolean isGotoMarketAllowed()
    {
        return false;
    }

    @Override
    public boolean isExternallyPlaced()
    {
        return false;
    }

    @Override
    public boolean isPrincipalLegOrder()
    {
        return false;
    }

    @Override
    public char getApim()
    {
        return 0;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public String toString()
    {
        // The PATS id is copied into every later info, so this text stays the same for the life of
        // the order.
        return orderInfo.getPATSId();
    }
}
