/*
 * Describes an order type driven by volume: a volume parameter, the model's parameters, a
 * hidden-volume parameter, then the tail parameters. Both spinners can be altered only while the
 * selected order is not completed. The order is available and editable exactly when lots are
 * positive.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;

import java.util.ArrayList;
import java.util.List;

public class VolumeOrderTypeBehaviour extends GenericOrderTypeBehaviour {

    public VolumeOrderTypeBehaviour(OrderType newAccount) {
        super(newAccount);
    }

    @Override
    public List<TicketParameter> getParameters(TradeTicketModel model) {
        List<TicketParameter> params = new ArrayList<TicketParameter>();
        params.add(createVolumeParameter());
        params.addAll(getModelParameters(model));
        params.add(createHiddenVolumeParameter());
        params.addAll(getTailParameters());
        return params;
    }

    public TicketParameter createHiddenVolumeParameter() {
        return new TicketParameter(TicketUtil.HIDDEN, ParameterType.HIDDEN_VOLUME_SPINNER) {

            @Override
            public void update(TradeTicketModel value) {
                // Recomputed on each update, so the spinner locks as soon as the selected order
                // reports completion.
                canBeAltered = isOrderOpen(value);
            }
        };
    }

    public TicketParameter createVolumeParameter() {
        return new TicketParameter(TicketUtil.VOLUME, ParameterType.VOLUME_SPINNER) {

            @Override
            public void update(TradeTicketModel value) {
                canBeAltered = isOrderOpen(value);
            }
        };
    }

    @Override
    public boolean isAvailable(TradeTicketModel model) {
        // Zero or negative lots make the order unavailable.
        if (model.getLots() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEditable(TradeTicketModel model) {
        if (model.getLots() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isAvailableFor(OrderInfo order, TradeTicketModel model) {
        // True only for an existing limit-FAS iceberg whose maximum random clip differs from lots,
        // or whose minimum random clip differs from hidden volume; max 100 with lots 100, min 20
        // with hidden 30 gives true.
        return order != null
                && order.getIcebergAttributes() != null
                && order.getIcebergAttributes().isLimitFAS()
                && (order.getIcebergAttributes().getMaximumRandomClipSize() != model
                        .getLots() || order.getIcebergAttributes()
                        .getMinimumRandomClipSize() != model.getHiddenVolume());
    }

    private boolean isOrderOpen(TradeTicketModel value) {
        // With no selected order, or no order info, the order counts as open; only a completed
        // order locks the spinners.
        return !(value.getSelectedOrder() != null
                && value.getSelectedOrder().getOrderInfo() != null
                && value.getSelectedOrder().getOrderInfo().isCompleted());
    }
}
