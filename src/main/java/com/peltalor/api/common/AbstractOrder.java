/*
 * Gives the orders of a session shared behaviour for queuing requests and checking their state.
 * Amendments, cancellations and deactivations all go into one QueuedOrderRequest, which is created
 * on first need with this order and its session and kept until removeQueuedRequest drops it. The
 * require-queuing checks decide from the order info's pending flag, and for amendments also from a
 * cancellation already queued. haveAmendmentsFinished then tells whether the order info now shows
 * each requested change. External placement and deactivation are plain flags that callers set.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Order;
import com.peltalor.api.OrderAmendment;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderInfo;
import com.peltalor.api.VirtualStrategyShadowOrder;
import com.peltalor.util.PropertyChangeSupportEx;

import org.apache.log4j.Logger;

public abstract class AbstractOrder extends PropertyChangeSupportEx implements Order {
    
    private static Logger logger = Logger.getLogger(AbstractOrder.class);
    
    public AbstractSession session;
    protected boolean orderIsDeactivated = false; 
    private QueuedOrderRequest queuedRequest;
    private boolean externallyPlaced;
    protected ExpiryStatus status = ExpiryStatus.VALID;

    public AbstractOrder(AbstractSession session) {
    	this.session = session;
    }
    
    public void removeQueuedRequest(QueuedOrderRequest queuedRequest) {
    	// Drops the shared request, so the next queue call creates a fresh one.
    	this.queuedRequest = null;
    }
    
    public void queueAmendment(OrderAmendment amendment) throws OrderException {
    	logger.debug("Queue amendment called for "+amendment.toString());
        if (queuedRequest == null) {
        	queuedRequest = new QueuedOrderRequest(this, this.session);
        }
        
	   	queuedRequest.queueAmendment(amendment);
    }
    
    public boolean doesCancellationRequireQueuing() {
    	return this.getOrderInfo().isPending();
    }
    
    public void queueCancellation() {
        if (queuedRequest == null) {
        	queuedRequest = new QueuedOrderRequest(this, this.session);
        }
        
	   	queuedRequest.queueCancellation();
    }

    public void queueDeactivation() {
        if (queuedRequest == null) {
        	queuedRequest = new QueuedOrderRequest(this, this.session);
        }
        
	   	queuedRequest.queueDeactivation();
    }
    
    
    public boolean doesAmendmentRequireQueuing() {
    	if (this.queuedRequest != null) {
    		// A queued cancellation forces any later amendment to queue behind it, even when the
    		// order is no longer pending.
    		if (queuedRequest.cancelRequested) {
    			return true;
    		}
    	}
    	return this.getOrderInfo().isPending();
    }
    
    public boolean haveAmendmentsFinished(OrderAmendment amendment) {
    	OrderInfo info = this.getOrderInfo();
    	// Unset amendment fields are -1 for numbers and null for objects and are skipped. The
    	// first set field that still differs from the order info returns false, for example when
    	// 10 lots are requested while the info shows 5.
    	if (amendment.getLots() != -1) {
    		if (amendment.getLots() != info.getLots()) {
    			return false;
    		}
    	}
    	
    	if (amendment.getPrice() != null) {
    		if (!amendment.getPrice().equals(info.getPrice())) {
    			return false;
    		}
    	}

    	if (amendment.getPrice2() != null) {
    		if (!amendment.getPrice2().equals(info.getPrice2())) {
    	        // A differing second price only counts when the order type needs more than one
    	        // price.
    	        if (getOrderType().getNumPricesReqd() > 1) {
    		        return false;
    	        }
    		}
    	}
    	
    	if (amendment.getTraderAccount() != null) {
    		if (!amendment.getTraderAccount().equals(info.getTraderAccount())) {
    			return false;
    		}
    	}
    	
    	if (amendment.getOpenClose() != -1) {
    		if (amendment.getOpenClose() != info.getOpenClose()) {
    			return false;
    		}
    	}
    	
    	if (amendment.getReference() != null) {
    		if (!amendment.getReference().equals(info.getReference())) {
    			return false;
    		}
    	}
    	
    	if (amendment.getTicksOffMarket() != null) {
    		if (!amendment.getTicksOffMarket().equals(info.getTicksOffMarket())) {
    			return false;
    		}
    	}
    	
		if (amendment.getClipSize() != -1) {
			if (amendment.getClipSize() != info.getIcebergAttributes().getFixedClipSize()) {
				return false;
			}
		}
    	
    	// All fields have been amended.
    	return true;
    }

    /**
     * For more information on this method, see the documentation of Order.
     * @return true or false
     */
    public boolean isGotoMarketAllowed() {
        Order parentOrder = getParentOrder();
        boolean gotoMkt = true;

    	// Having no type, no right to cancel, or a broker-intervention type rules out going to
    	// market at once.
    	if (getOrderType() == null || !getOrderInfo().canCancel() || getOrderType().isBrokerIntervention()) {
    		gotoMkt = false;
    	}
		else if (parentOrder != null && !parentOrder.getOrderType().isBrokerIntervention()) {
			// Under a parent that is not broker intervention, only a child of a
			// VirtualStrategyShadowOrder may still go, and then only when it is not locally
			// inactive.
			if (!(parentOrder instanceof VirtualStrategyShadowOrder)) 
				gotoMkt = false;
            else if (getOrderInfo().isLocalInactive()) {
                gotoMkt = false;
            }
		}
		
		// order type 1 must be available on the exchange
		if( gotoMkt && getTradable().getExchange().getOrderType(1) ==null){
			gotoMkt = false;
		}
        
    	return gotoMkt;
    }

	public boolean isExternallyPlaced() {
		return externallyPlaced;
	}

	public void setExternallyPlaced(boolean extPlaced) {
		externallyPlaced = extPlaced;
	}
	
	public void setOrderInactive(boolean value) {
	    orderIsDeactivated = value;
	}
	
	public boolean isOrderInactivate() {
	    return orderIsDeactivated;
	}
	
	public boolean isPrincipalLegOrder() {
		return false;
	}

	public char getApim() {
		return 0;
	}

	/**
	 * An order of this client is not checked, managed or hidden unless a subclass says so; its
	 * fills go to the position.
	 */
	public boolean isChecked() {
		return false;
	}

	public boolean isManaged() {
		return false;
	}

	public boolean isHidden() {
		return false;
	}

	public boolean shouldBeAddedToPosition() {
		return true;
	}

	public java.util.Date getTimeEntered() {
		// Null when there is no order info yet; otherwise the time the order was sent.
		return getOrderInfo() == null ? null : getOrderInfo().getTimeSent();
	}
}
