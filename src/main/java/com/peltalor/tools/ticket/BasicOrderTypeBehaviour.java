/*
 * Behaviour for an order type with no extra conditions: it is always available and editable,
 * whatever the ticket model holds.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;

public class BasicOrderTypeBehaviour extends GenericOrderTypeBehaviour {


    public BasicOrderTypeBehaviour(OrderType order) {
        super(order);
    }

    @Override
	public boolean isAvailable(TradeTicketModel model){
        return true;
    }

    @Override
	public boolean isEditable(TradeTicketModel model) {
        return true;
    }
}
