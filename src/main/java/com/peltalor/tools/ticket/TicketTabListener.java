/*
 * When a trading tab becomes active in single-ticket mode, this points the shared ticket model at
 * that tab's order handler and its selected tradable.
 */
package com.peltalor.tools.ticket;

import com.peltalor.generalgui.ui.shared.TradingContext;
import com.peltalor.generalgui.ui.tabbing.TabbableComponent;
import com.peltalor.generalgui.ui.tabbing.TradingTabComponentHolder;

import javax.swing.JComponent;

public class TicketTabListener implements TabbableComponent.TabEventListener {
    private TradeTicketModel model;

    public TicketTabListener(TradeTicketModel model) {
        this.model = model;
    }

    @Override
	public void componentActivated(JComponent c, boolean active) {
        // Deactivation, multi-ticket mode and components other than trading tab holders are
        // ignored.
        if (active && StaticTicketModel.getInstance().isSingleTicket() && c instanceof TradingTabComponentHolder) {
            TradingTabComponentHolder holder = (TradingTabComponentHolder) c;
            model.applyTradingContext(new TradingContext(holder.getOrderHandler(), holder.getOrderHandler().getSelectedTradable()));
        }

    }
}
