/*
 * Defines the bracket as a synthetic conditional order type with a limit price and a stop price.
 * createOrder builds a new BracketOrder for each specification. registerExchange adds this type to
 * an exchange only when findOrderType finds a stop type there and the exchange lists an order type
 * with id 2. The type reports no expiry status and keeps no listeners.
 */
package com.peltalor.tools.conditional.bracket;

import com.peltalor.api.Exchange;
import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.OrderPriceType;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.OrderType;
import com.peltalor.tools.conditional.orderManager.BracketOrderType;
import com.peltalor.tools.conditional.orderManager.ConditionalOrder;
import com.peltalor.tools.conditional.orderManager.ConditionalOrderManager;

import java.beans.PropertyChangeListener;

import javax.swing.ListModel;

import org.apache.log4j.Logger;

public class StandardBracketType extends BracketOrderType
{
	public static final String COPYRIGHT = "Copyright (c) Sample Vendor Inc. 2000-2005";
    public static final String ORDER_NAME = "Bracket#";

    private static Logger logger = Logger.getLogger(StandardBracketType.class);

    public StandardBracketType()
    {
        // Limit price is listed before stop price.
        super(ORDER_NAME, "CO", 10010, new OrderPriceType[]
            {
                OrderPriceType.LIMIT_PRICE,
                OrderPriceType.STOP_PRICE
            },
            1);

    }

    @Override
	public ConditionalOrder createOrder(OrderSpecification orderSpec, ConditionalOrderManager orderManager)
    {
        logger.debug("created Bracket Order");
        // Each call returns a new, unplaced BracketOrder; nothing reaches the exchange until its
        // submit.
        return new BracketOrder(orderSpec, orderManager);
    }

    /**
     * Routine just checks exchange in case supports a synthetic
     * implementation.
     *
     */
    @Override
	public void registerExchange(Exchange ex) {
        boolean gotStop = false;
        boolean gotLimit = false;

        ListModel orderTypes = ex.getOrderTypes();

        // Without an order type list, the exchange gets no brackets; the case is logged and
        // registration is skipped.
        if (orderTypes == null) {
            logger.error("### !no order type for exchange " + ex);
            return;
        }

        for (int i = 0; i < orderTypes.getSize(); i++) {
            OrderType ot = (OrderType)orderTypes.getElementAt(i);

            // This check does not depend on the current element, so gotStop is settled on the
            // first pass, and the loop then looks for any type with id 2.
            if (BracketOrder.findOrderType(ex) != null) {
                gotStop = true;
            }
            if (ot.getOrderTypeId() == 2) {
                gotLimit = true;
            }

            if (gotStop && gotLimit) {
                // Registers once, as soon as both are found; an empty list registers nothing.
                ex.addSyntheticOrderType(this);
                return;
            }
        }
    }

    @Override
	public ExpiryStatus getExpiryStatus()
    {
        // Returns no type-level expiry; each BracketOrder mirrors its own limit's expiry instead.
        return null;
    }

    @Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
    {
    }

    @Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
    }

    @Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
    {
    }

    @Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
    {
    }

    /**
     * Whether this order type can be submitted inactive.
     * @return false
     */
    @Override
	public boolean isInactiveSupported() {
        return false;
    }
}
