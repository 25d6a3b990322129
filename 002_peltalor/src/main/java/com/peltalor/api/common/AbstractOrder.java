package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.LegSpec;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.util.PropertyNotifier;

import org.apache.log4j.Logger;

/**
 * Base order that queues amends and cancels through a single AmendCancelHandler, made on first use
 * and dropped by clearModifier once its request completes.
 */
public abstract class AbstractOrder extends PropertyNotifier implements Order {

    
    private static Logger logger = Logger.getLogger(AbstractOrder.class);
    public AbstractSession session;
    protected boolean held = false;
    private AmendCancelHandler modifier;
    private boolean locked;
    protected ExpiryStatus status = ExpiryStatus.VALID;
   

    /**
     * Creates a new AbstractOrder.
     * @param session the session this order belongs to
     */
    public AbstractOrder(AbstractSession session) {
        this.session = session;
    }
    


    /**
     * Called when the child amend or cancel request is completed. It sets the amend / cancel request to null.
     * @param modifier AmendCancelHandler that is associated with this Order to clear.
     */
    public void clearModifier(AmendCancelHandler modifier) {
        // The argument is not compared with the current handler, so any completing handler clears
        // whichever one is held.
        this.modifier = null;
    }


    /**
     * Add a new amendment to any amendments that are currently being held by this order.
     * @param amend The amend object to send.
     * @throws OrderException if the amendment could not be queued.
     */
    public void queueAmendment(OrderAmendment amend) throws OrderException {
        
        // Throws NullPointerException on a null amendment before anything is queued.
        logger.debug("Queue amendment called for " + amend.toString());
        
        if(modifier == null) {
            // One handler per order: later amends and cancels join the same queue until it is
            // cleared.
            modifier = new AmendCancelHandler(this, session);
        }
        modifier.queueAmend(amend);
    }

    



    public boolean isPending2() {
        return getOrderInfo().isPending();
    }


    /**
     * Queues a cancel.
     */
    public void queueCancel() {
        
        if(modifier == null) {
            modifier = new AmendCancelHandler(this, session);
        }
        modifier.queueCancel();
    }


    /**
     * Queues a local cancel.
     */
    public void queueDeactivate() {
        
        if(modifier == null) {
            modifier = new AmendCancelHandler(this, session);
        }
        modifier.queueLocalCancel();
    }

    /**
     * An Order can be pending Change, if it has a child order handler queued to cancel it.
     * Or else we consult the orderinfo.
     * @return boolean
     */
    public boolean isPendingChange() {
        
        // A queued cancel counts as pending before the server reports it, so the order is not
        // changed twice.
        if(modifier != null && modifier.cancelQueued) {
            return true;
        }
        
        return getOrderInfo().isPending();
    }


    /**
     * Whether this order already has the values set in the given amendment.
     * @param amend
     * @return boolean
     */
    public boolean matchesAmendment(OrderAmendment amend) {
        
        OrderInfo orderInfo = getOrderInfo();
        
        // -1 or null in an amendment means the field is left as it is; only the fields that are
        // set are compared.
        if(amend.getLots() != -1 && amend.getLots() != orderInfo.getLots()) {
            return false;
        }
        
        if(amend.getPrice() != null && !amend.getPrice().equals(orderInfo.getPrice())) {
            return false;
        }
        
        // The second price is only compared when the session needs more than one price.
        if(amend.getPrice2() != null && !amend.getPrice2().equals(orderInfo.getPrice2()) 
                && getSession().getNumPricesReqd() > 1) {
            return false;
        }
        
        
        if(amend.getTraderAccount() != null && !amend.getTraderAccount().equals(orderInfo.getTraderAccount())) {
            return false;
        }
        
        if(amend.getOpenClose() != -1 && amend.getOpenClose() != orderInfo.getOpenClose()) {
            return false;
        }
        
        if(amend.getReference() != null && !amend.getReference().equals(orderInfo.getReference())) {
            return false;
        }
        
        if(amend.getTicksOffMarket() != null && !amend.getTicksOffMarket().equals(orderInfo.getTicksOffMarket())) {
            return false;
        }
        
        // Assumes the order info always has iceberg attributes whenever a clip size is given.
        if(amend.getClipSize() != -1 && amend.getClipSize() != orderInfo.getIcebergAttributes().getFixedClipSize()) {
            return false;
        }
        
        return true;
    }


    /**
     * @return boolean
     */
    @Override
    public boolean canCancel2() {
        boolean result = true;
        
        Order amendingOrder = getModifierOrder();
        
        // Cancel is blocked with no session, when the order info refuses it, or while the session
        // is under broker intervention.
        if(getSession() == null || !getOrderInfo().canCancel() || getSession().isBrokerIntervention()) {
            result = false;
        }
        else if(amendingOrder != null && !amendingOrder.getSession().isBrokerIntervention()) {
            //we can still cancel an order with a child leg spec, even if the leg spec is
            //not cancellable
            if(!(amendingOrder instanceof LegSpec)) {
                // Any outstanding modifier other than a leg spec blocks a second cancel.
                result = false;
            }
            else if(getOrderInfo().isLocalInactive()) {
                //there is a leg spec, but this order is locally inactive
                result = false;
            }
        }
        
        // Orders whose leg model has no type for leg 1 cannot be cancelled.
        if(result && getPriceable().getLegModel().getOrderType(1) == null) {
            result = false;
        }
        
        return result;
    }



    /* (non-Javadoc)
     * @see com.peltalor.api.Order#isLocked()
     */
    @Override
    public boolean isLocked() {
        return locked;
    }

    /**
     * @param locked
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }



    public void setHeld(boolean isHeld) {
        this.held = isHeld;
    }

    public boolean isHeld() {
        return held;
    }

    @Override
    public char getOrderCategory()
    { return ((char) 0);
    }

}
