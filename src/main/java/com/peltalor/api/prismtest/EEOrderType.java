package com.peltalor.api.prismtest;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;

import java.beans.PropertyChangeListener;

/**
 * An OrderType bound to an Exchange by its name. It has no default expiry
 * status and ignores property change listeners.
 */
public class EEOrderType extends OrderType
{

    /**
     * Creates an OrderType.
     * 
     * @param orderName
     * @param exchange
     * @param orderTypeId
     * @param prices
     * @param numVolumesReqd
     */
    protected EEOrderType(String orderName, Exchange exchange, int orderTypeId,
        OrderPriceType[] prices, int numVolumesReqd)
    {
        // The exchange is kept only by name, so a null exchange throws here before the superclass
        // sees any argument.
        super(orderName, exchange.getName(), orderTypeId, prices,
            numVolumesReqd);
    }

    /**
     * @return always null; this order type has no default expiry status.
     */
    public ExpiryStatus getExpiryStatus()
    {
        // Callers must handle null; no expiry status is ever chosen by default for this type.
        return null;
    }

    /**
     * Ignored; this order type fires no property change events.
     * 
     * @param listener PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
    }

    /**
     * Ignored; this order type fires no property change events.
     * 
     * @param propertyName_ String
     * @param listener PropertyChangeListener
     */
    public void addPropertyChangeListener(String propertyName_, PropertyChangeListener listener) 
    {
    }
    
    /**
     * Ignored; this order type fires no property change events.
     * 
     * @param listener PropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
    }

    /**
     * Ignored; this order type fires no property change events.
     * 
     * @param propertyName_ String
     * @param listener PropertyChangeListener
     */
    public void removePropertyChangeListener(String propertyName_,
        PropertyChangeListener listener) 
    {
    }
}
