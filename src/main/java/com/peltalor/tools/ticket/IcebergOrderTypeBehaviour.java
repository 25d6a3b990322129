/*
 * Iceberg order behaviour: it adds a clip-size spinner and a clip-count field to the generic
 * ticket parameters, and allows the order type only while the clip size is below the total lots.
 * The static clipParameter factory is also used by the stop-limit iceberg behaviour. Its update
 * hook recomputes on each call whether the clip can still be changed.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.util.List;

public class IcebergOrderTypeBehaviour extends GenericOrderTypeBehaviour {

    public IcebergOrderTypeBehaviour(OrderType order) {
        super(order);
    }

    @Override
	public List<TicketParameter> getParameters(TradeTicketModel model) {
        // Parameters go in this order: core, model-dependent, clip spinner, clip count, then tail.
        // The list from getCoreParameters is added to in place.
        List<TicketParameter> list = getCoreParameters();
        list.addAll(getModelParameters(model));
        list.add(clipParameter());
        list.add(new DefaultOrderParameter("", ParameterType.CLIP_COUNT));

        list.addAll(getTailParameters());

        return list;
    }
   
    static public TicketParameter clipParameter()
    {
    	return new TicketParameter(TicketUtil.CLIP, ParameterType.CLIP_SPINNER) {
            @Override
            public void update(TradeTicketModel model) {
                //cannot update an iceberg if it has been completed.
                boolean orderAlreadyComplete = false;
                // With no selected order, only the ticket mode decides whether the clip can be
                // altered.
                if(model.getSelectedOrder() != null)
                {
	                   if (model.getSelectedOrder().getOrderInfo().isCompleted()) {
	                        orderAlreadyComplete = true;
	                    }
                }

                //modes that let us change the volume
                this.canBeAltered = (model.getTicketMode() == OrderHandler.TicketMode.AMEND
                        || model.getTicketMode() == OrderHandler.TicketMode.BUY_OR_SELL
                        || model.getTicketMode() == OrderHandler.TicketMode.BUY
                        || model.getTicketMode() == OrderHandler.TicketMode.SELL) && !orderAlreadyComplete;
            }
        };
    }

    @Override
	public boolean isAvailable(TradeTicketModel model) {
    	// Example: a clip of 10 on 50 lots passes; a clip of 50 on 50 lots fails, because the clip
    	// must be strictly smaller.
    	return (super.isAvailable(model) && model.getClipSize() < model.getLots());
    }

    @Override
	public boolean isEditable(TradeTicketModel model) {
        return (super.isEditable(model) && model.getClipSize() < model.getLots());
    }

    @Override
	public boolean isAvailableFor(OrderInfo orderInfo, TradeTicketModel model) {
        // True only for an existing iceberg order whose fixed clip size differs from the ticket's
        // current clip size.
        return (	orderInfo != null &&
        			orderInfo.getIcebergAttributes() != null &&
        			orderInfo.getIcebergAttributes().getFixedClipSize() != model.getClipSize());
    }
  
}
