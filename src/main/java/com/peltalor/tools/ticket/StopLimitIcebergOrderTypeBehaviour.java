/*
 * Combines stop-limit and iceberg behaviour: the ticket shows stop and limit price spinners
 * followed by the shared clip spinner and clip count. Availability needs both the inherited
 * stop-limit price check and a clip size below the lots.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;

import java.util.List;

public class StopLimitIcebergOrderTypeBehaviour extends StopLimitOrderTypeBehaviour {

    public StopLimitIcebergOrderTypeBehaviour(OrderType order) {
        super(order);
    }

    @Override
	public List<TicketParameter> getParameters(TradeTicketModel model) {
        // The list is built here rather than extended from the superclass list, which puts the
        // clip fields between the limit price and the tail parameters.
        List<TicketParameter> list = getCoreParameters();
        list.add(new PriceOrderParameter(TicketUtil.STOP, ParameterType.PRICE_SPINNER));
        list.add(new Price2OrderParameter(TicketUtil.LIMIT, ParameterType.PRICE_SPINNER));
        list.add(IcebergOrderTypeBehaviour.clipParameter());
        list.add(new DefaultOrderParameter("", ParameterType.CLIP_COUNT));
        list.addAll(getTailParameters());
        return list;
    }

    @Override
	public boolean isAvailable(TradeTicketModel model){
    	return (super.isAvailable(model) && isClipBelowLots(model));
    }

	private static boolean isClipBelowLots(TradeTicketModel model) {
		return (model.getClipSize() < model.getLots());
	}

	@Override
	public boolean isEditable(TradeTicketModel model) {
       return (super.isEditable(model) && isClipBelowLots(model));
    }

    @Override
	public boolean isAvailableFor(OrderInfo orderInfo, TradeTicketModel model) {
        // Same test as the plain iceberg behaviour: an existing iceberg order whose fixed clip
        // size differs from the ticket's clip size.
        return (orderInfo != null &&
        		orderInfo.getIcebergAttributes() != null &&
        		orderInfo.getIcebergAttributes().getFixedClipSize() != model.getClipSize());
    }
}
