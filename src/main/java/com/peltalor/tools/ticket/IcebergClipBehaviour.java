/*
 * Describes the iceberg order type: it supplies a minimum-clip parameter and a clip parameter, and
 * judges the order by its clip sizes against its lots. Each parameter recomputes whether it can be
 * altered from the model in update. The clip parameter also renames itself to the maximum-clip
 * label for random icebergs. isAvailable uses the same rule as isEditable.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.OrderInfo;
import com.peltalor.api.OrderType;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Special details for Iceberg order type
 *
 */
public class IcebergClipBehaviour implements OrderBehaviour {

    OrderType account;

    public IcebergClipBehaviour(OrderType newAccount) {
        account = newAccount;
    }

    @Override
    public List<TicketParameter> getParameters(TradeTicketModel model) {
        List<TicketParameter> params = new ArrayList<TicketParameter>();

        TicketParameter clipParameter = new TicketParameter(TicketUtil.CLIP,
                ParameterType.CLIP_SPINNER) {

            @Override
            public void update(TradeTicketModel value) {
                // Clip can be changed outside amend mode, and in amend mode only for a fixed
                // iceberg.
                canBeAltered = value.getTicketMode() != OrderHandler.TicketMode.AMEND
                        || value.getIcebergType() == OrderHandler.IcebergType.FIXED;
                if (value.getIcebergType() == OrderHandler.IcebergType.RANDOM) {
                    // For a random iceberg the same spinner holds the upper bound, so its label
                    // becomes the maximum clip.
                    name = TicketUtil.MAX_CLIP;
                } else {
                    name = TicketUtil.CLIP;
                }
            }
        };

        // Added before the clip parameter, so the minimum clip comes first in the returned list;
        // it is locked in amend mode whatever the iceberg type.
        params.add(new TicketParameter(TicketUtil.MIN_CLIP, ParameterType.CLIP_SPINNER) {

            @Override
            public void update(TradeTicketModel value) {
                canBeAltered = value.getTicketMode() != OrderHandler.TicketMode.AMEND;
            }
        });
        params.add(clipParameter);

        return params;
    }

    @Override
    public boolean isAvailable(TradeTicketModel model) {
        return isEditable(model);
    }

    @Override
    public boolean isEditable(TradeTicketModel model) {
        // Clip must be strictly below lots; clip 10 with lots 10 fails.
        boolean valid = model.getClipSize() < model.getLots();
        if (model.getIcebergType() == OrderHandler.IcebergType.FIXED) {
            return valid;
        } else {
            // Non-fixed icebergs also need min clip below clip: min 5, clip 10, lots 50 passes;
            // min 10, clip 10 fails.
            return valid && (model.getMinClipSize() < model.getClipSize());
        }
    }

    @Override
    public boolean isAvailableFor(OrderInfo order, TradeTicketModel model) {
        // True only for an existing order with fixed-clip iceberg attributes whose fixed clip
        // differs from the model's clip size, for example fixed 20 against a ticket clip of 25.
        return order != null
                && order.getIcebergAttributes() != null
                && order.getIcebergAttributes().getIsFixedClipSize()
                && order.getIcebergAttributes().getFixedClipSize() != model
                        .getClipSize();
    }

}
