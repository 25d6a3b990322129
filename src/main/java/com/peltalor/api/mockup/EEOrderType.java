/*
 * Defines a mock order type whose custom algo tags are shared static constants, while expiry
 * status and property-change support are left empty. Callers that need every custom field read
 * ALL_TAGS, and the constructor only forwards its arguments to OrderType after reducing the
 * exchange to its name.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.AlgoTag;
import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;
import com.peltalor.core.algo.AlgoTagImpl;

import java.beans.PropertyChangeListener;

public class EEOrderType extends OrderType {

    public static final AlgoTag COUNT_TAG = new AlgoTagImpl("Count", "20000", AlgoTag.Type.NUMBER);
    public static final AlgoTag INDEX_TAG = new AlgoTagImpl("Index", "20001", AlgoTag.Type.NUMBER);
    public static final AlgoTag ORDER_TYPE_TAG = new AlgoTagImpl("OrderType", "20002", AlgoTag.Type.STRING);
    public static final AlgoTag VOLUME_TAG = new AlgoTagImpl("Volume", "20003", AlgoTag.Type.VOLUME);
    public static final AlgoTag PRICE_TAG = new AlgoTagImpl("Price", "20004", AlgoTag.Type.PRICE);
    public static final AlgoTag PRICE2_TAG = new AlgoTagImpl("Price2", "20005", AlgoTag.Type.PRICE);
    /**
     * Holds the six tags above in declaration order; it is filled in the static block below, after
     * each tag field has been initialised.
     */
    public static final AlgoTag [] ALL_TAGS;

    static {
        ALL_TAGS = new AlgoTag[] {
                COUNT_TAG, INDEX_TAG, ORDER_TYPE_TAG, VOLUME_TAG, PRICE_TAG, PRICE2_TAG
        };
    }
    
    /**
     * The exchange must not be null, since its name is read here and only the name is passed on.
     */
    protected EEOrderType(final String orderType, final Exchange exchange, final int orderTypeId, final OrderPriceType[] prices, final int numVolumesReqd) {
        super(orderType, exchange.getName(), orderTypeId, prices, numVolumesReqd);
    }
    
    

    /**
     * Reports no expiry status, so callers must handle a null result.
     */
    public ExpiryStatus getExpiryStatus() {
        return null;
    }

    /**
     * All four listener methods ignore their arguments, so no property change is ever reported to
     * a listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
    }

    public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

    public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    }

    
}
