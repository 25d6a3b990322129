/*
 * Defines exactly three order types, since the constructor is private. Each one pairs a name with
 * an ordered list of price types, and all three share type id 10002, an empty exchange name and
 * one required volume. getExpiryStatus returns null, and the listener methods do nothing, so these
 * types never report property changes.
 */
package com.peltalor.api.common;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderType;

import java.beans.PropertyChangeListener;

public class OCOOrderType extends OrderType{

    /**
     * These fields are filled in by the static block below when the class loads, and they are not
     * final.
     */
    public static OCOOrderType LIMIT_VS_STOP;
    public static OCOOrderType LIMIT_VS_LIMIT;
    public static OCOOrderType LIMIT_VS_STOP_LIMIT;

    static {
        final OrderPriceType[] limitStop = {
                OrderPriceType.LIMIT_PRICE, OrderPriceType.STOP_PRICE
        };

        final OrderPriceType[] limitLimit = {
                OrderPriceType.LIMIT_PRICE, OrderPriceType.LIMIT_PRICE
        };

        // Three entries: the limit leg, then the stop price and limit price of the stop-limit leg.
        final OrderPriceType[] limitStopLimit = {
                OrderPriceType.LIMIT_PRICE, OrderPriceType.STOP_PRICE, OrderPriceType.LIMIT_PRICE
        };

        LIMIT_VS_STOP = new OCOOrderType("LIMIT_VS_STOP", "", 10002, limitStop, 1);
        LIMIT_VS_LIMIT = new OCOOrderType("LIMIT_VS_LIMIT", "", 10002, limitLimit, 1);
        // The name passed here is "LIMIT_VS_STOPLIMIT", with no underscore between STOP and LIMIT,
        // unlike the field name.
        LIMIT_VS_STOP_LIMIT = new OCOOrderType("LIMIT_VS_STOPLIMIT", "", 10002, limitStopLimit, 1);
    }

    private OCOOrderType(String orderType, String exchangeName, int orderTypeId, OrderPriceType[] priceTypes, int numVolumesReqd) {
        super(orderType, exchangeName, orderTypeId, priceTypes, numVolumesReqd);
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return null;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {

    }

    @Override
    public void addPropertyChangeListener(String name, PropertyChangeListener l) {

    }

    public void removePropertyChangeListener(PropertyChangeListener l) {

    }

    @Override
    public void removePropertyChangeListener(String name, PropertyChangeListener l) {

    }
}
