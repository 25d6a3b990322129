/*
 * Maps a context's purpose and an order side to a ticket mode. AMEND wins regardless of side,
 * TRADE follows the side, BROKER_INTERVENTION maps directly, and every other case falls back to
 * BUY.
 */
package com.peltalor.tools.ticket;

import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.orders.OrderHandler.TicketMode;
import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.shared.TradingContext.Purpose;

public class OneSideTicketLauncher extends TicketLauncher {

    @Override
    protected TicketMode toTicketMode(TradingContext context, Side side) {
        if (context.getPurpose() == Purpose.AMEND) {
            return TicketMode.AMEND;
        }
        if (side == Side.BUY && context.getPurpose() == Purpose.TRADE) {
            return TicketMode.BUY;
        }
        if (side == Side.SELL && context.getPurpose() == Purpose.TRADE) {
            return TicketMode.SELL;
        }
        if (context.getPurpose() == Purpose.BROKER_INTERVENTION) {
            return TicketMode.BROKER_INTERVENTION;
        }
        // Reached, for example, by a TRADE purpose with neither BUY nor SELL, or by any unlisted
        // purpose. The context itself must be non-null.
        return TicketMode.BUY;
    }
}
