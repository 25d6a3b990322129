/*
 * Left-click handler for the Hit column, shared through INSTANCE, whose defaults select a
 * confirm-trade action, the sell side and the entire lots type. The side and order type are
 * reported as fixed, while lots, price type and trade action stay settable. The initiator is
 * flagged as auto-submitting and not modifiable. computeLots defers to TradeInitiator unless
 * setUseHandlerLots(false) has been called while the entire lots type is active; in that case it
 * uses the clicked price's own volume.
 */
package com.peltalor.tools.hotquotes.initiators;

import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.LotsType;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.orders.TradeActionCreator;
import com.peltalor.generalgui.ui.orders.TradeInitiator;

public class LeftClickHitInitiator extends TradeInitiator {
        
    /**
     * Starts true. The table uses the shared INSTANCE, so changing this flag alters lot sizing for
     * every caller at once.
     */
    boolean useHandlerLots = true;
    public final static LeftClickHitInitiator INSTANCE = new LeftClickHitInitiator();

    private LeftClickHitInitiator() {
        super("LCLICK_ON_HIT_INITIATOR");
    }

    @Override
    public void setupDefaults() {
        setDefaults(TradeActionCreator.CONFIRM_TRADE, Side.SELL, LotsType.LOTS_ENTIRE, 0, 2);
    }
    
    @Override
    public boolean canSetBuySell() {
        return false;
    }

    @Override
    public boolean canSetLots() {
        return true;
    }

    @Override
    public boolean canSetOrderType() {
        return false;
    }

    @Override
    public boolean canSetPriceType() {
        return true;
    }

    @Override
    public boolean canSetTradeAction() {
        return true;
    }

    @Override
    public TradeInitiator getPairedInitiator() {
        return null;
    }

    @Override
    public boolean isTradeActionCreatorAllowed(TradeActionCreator widgetType) {
        // Ticket trade is allowed only when the session is not isJTrader; the other four actions
        // are allowed in any session.
        return (widgetType.equals(TradeActionCreator.DIRECT_TRADE) ||
                widgetType.equals(TradeActionCreator.CONFIRM_TRADE) ||
                (!SessionContext.getSessionContext().isJTrader() && widgetType.equals(TradeActionCreator.TICKET_TRADE)) ||
                widgetType.equals(TradeActionCreator.ONE_SIDE_TICKET_TRADE) ||
                widgetType.equals(TradeActionCreator.NO_ACTION));
    }

    @Override
    public boolean isModifiable() {
        return false;
    }

    @Override
    public boolean isOrderTypeAllowed(int otype) {
        return (otype == 2 ||
                otype == 1 ||
                otype == 51);
    }
    
    public void setUseHandlerLots(boolean useHandler) {
        useHandlerLots = useHandler;
    }
    
    @Override
    public int computeLots(OrderHandler handler, Price price) {
        // Example: with the flag false, the lots type entire and a price of volume 7, the result
        // is 7, and a null price gives 0. Any other combination uses the inherited calculation.
        if (!useHandlerLots && getLotsType2() == LotsType.LOTS_ENTIRE) {
            if (price != null)
                return price.getVolume();
            else
                return 0;
        }
        else
            return super.computeLots(handler, price);
    }
    
    @Override
    public boolean isAutoSubmit() {
    	return true;
    }
    
    
}
