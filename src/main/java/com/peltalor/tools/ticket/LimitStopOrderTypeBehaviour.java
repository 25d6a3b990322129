/*
 * Limit-stop order behaviour: core parameters, then a limit at price index 0 and a stop at price
 * index 1, then the tail parameters, with checks that compare the two prices.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;

import java.util.List;

public class LimitStopOrderTypeBehaviour extends GenericOrderTypeBehaviour {

    public LimitStopOrderTypeBehaviour(OrderType newAccount) {
        super(newAccount);
    }

    @Override
    public List<TicketParameter> getParameters(TradeTicketModel model) {
        List<TicketParameter> params = getCoreParameters();
        params.add(new PriceOrderParameter(TicketUtil.LIMIT, ParameterType.PRICE_SPINNER));
        params.add(new Price2OrderParameter(TicketUtil.STOP, ParameterType.PRICE_SPINNER));
        params.addAll(getTailParameters());
        return params;
    }

    @Override
    public boolean isAvailable(TradeTicketModel model) {
        // Both prices must exist before their values are compared; if either is missing the result
        // is false.
        if (model.getPrice(0) == null || model.getPrice(1) == null) {
            return false;
        }
        // Available only when limit is below stop, for example limit 99 and stop 100.
        return super.isAvailable(model)
                && model.getPrice(0).getValue() < model
                        .getPrice(1).getValue();
    }

    @Override
    public boolean isEditable(TradeTicketModel model) {
        if (model.getPrice(0) == null || model.getPrice(1) == null) {
            return false;
        }
        // Editable requires the opposite order, limit above stop, so equal prices pass neither
        // check.
        return super.isEditable(model)
                && model.getPrice(0).getValue() > model
                        .getPrice(1).getValue();
    }

}
