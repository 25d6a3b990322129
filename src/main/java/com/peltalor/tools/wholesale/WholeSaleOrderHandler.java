/*
 * Routes new-order requests by order type. For type ids 42 to 46 it runs the fat-finger limit
 * check itself and places the order together with the specification's opposing specification.
 * Every other type goes unchanged to the inherited single-order path.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderSpecification;
import com.peltalor.generalgui.ui.orders.DefaultOrderHandler;

import java.awt.Component;

public class WholeSaleOrderHandler extends DefaultOrderHandler {

    @Override
    public Order newOrder(OrderSpecification orderSpec, boolean checkFF, Component parentComponent)
            throws OrderException {
        final int orderTypeId = orderSpec.getOrderType().getOrderTypeId();
        switch (orderTypeId) {
        	case 42:
        	case 43:
        	case 44:
        	case 45:
        	case 46: {
        		// A failed limit check returns null, which WholeSaleTicket.placeOrder counts as no
        		// order placed.
        		if (!verifyFatFingerLimits(true, orderSpec, null, parentComponent))
        			return null;
        		return super.newOrder(orderSpec, orderSpec.getOpposingOrderSpecification(), checkFF, parentComponent);
            }
            default: {
            	return super.newOrder(orderSpec, checkFF, parentComponent);
            }
        }
    }

}
