package com.peltalor.tools.ticket;

import com.peltalor.api.Order2;

/**
 * Order type with no extra conditions; always available and editable.
 */
public class BasicOrderTypeBehaviour extends GenericOrderTypeBehaviour {


    public BasicOrderTypeBehaviour(Order2 order) {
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
