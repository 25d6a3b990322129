/*
 * Stop-limit behaviour: it adds stop and limit price spinners and gates the order type on how
 * ticket price 0 (stop trigger) compares with price 1 (limit). Both prices are parsed again from
 * their display strings with the selected tradable's price format before the comparison.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PriceFormat;

import java.util.List;

public class StopLimitOrderTypeBehaviour extends GenericOrderTypeBehaviour {


    public StopLimitOrderTypeBehaviour(OrderType order) {
        super(order);
    }

    @Override
	public List<TicketParameter> getParameters(TradeTicketModel model) {
        List<TicketParameter> list = getCoreParameters();
        list.add(new PriceOrderParameter(TicketUtil.STOP, ParameterType.PRICE_SPINNER));
        list.add(new Price2OrderParameter(TicketUtil.LIMIT, ParameterType.PRICE_SPINNER));

        list.addAll(getTailParameters());
        return list;
    }

    @Override
	public boolean isAvailable(TradeTicketModel model) {
    	// If either price is missing, the type is unavailable before any parsing happens.
    	if(model.getPrice(0)==null || model.getPrice(1) ==null){
    		return false;
    	}
    	PriceFormat priceFormatter = model.getSelectedTradable().getPriceFormat();
    	// Example: a stop of 101.5 and a limit of 102 pass isAvailable. isEditable requires the
    	// reverse order, with the stop at or above the limit.
    	Price stopTrigger = priceFormatter.parsePrice(model.getPrice(0).getDisplayString());
		Price limitPrice = priceFormatter.parsePrice(model.getPrice(1).getDisplayString());
		//limit price must be >= stop trigger
       	return (super.isAvailable(model) && limitPrice.getValue() >= stopTrigger.getValue());
    }

    @Override
	public boolean isEditable(TradeTicketModel model) {
    	if(model.getPrice(0)==null || model.getPrice(1) ==null){
    		return false;
    	}
    	PriceFormat priceFormatter = model.getSelectedTradable().getPriceFormat();
    	Price stopTrigger = priceFormatter.parsePrice(model.getPrice(0).getDisplayString());
		Price limitPrice = priceFormatter.parsePrice(model.getPrice(1).getDisplayString());
		//stop trigger must be >= limit price
       	return (super.isEditable(model) && stopTrigger.getValue() >= limitPrice.getValue());
	}
}
