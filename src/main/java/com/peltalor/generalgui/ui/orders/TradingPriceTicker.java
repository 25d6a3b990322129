package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.PriceTicker;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * To allow trading via a price ticker, you can extend this class, implement a couple of methods, and then call
 * the displayTicker method to show the price ticker.
 *
 * This methods use other objects to do all possible work, so you can often use the class that implements this class
 * more than once per desktop, depending on the use.
 */
public abstract class TradingPriceTicker implements ActionListener {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Software Co. 2000-2005";

    /**
     * Implements the ActionListener interface, needed to handle events from the price ticker.
     * @param e The event fired from the PriceTicker.
     *
     */
    public void actionPerformed(ActionEvent e) {
        // Compares with == rather than equals, so it only matches when the command string is the
        // same instance as this literal.
        if (e.getActionCommand() == "ValueSelected") {
            // The first (left) button selected.
            handleTickerPriceSelection(true);
        }

        if (e.getActionCommand() == "ValueRightSelected") {
            // the second (right) button selected.
            handleTickerPriceSelection(false);
        }
    }

    private Tradable tickerTradable;
    private TradeInitiator leftClick;
    private TradeInitiator rightClick;
    private OrderHandler orderHandler;
    private PriceTicker priceTicker;

    /**
     * @param orderHandler a default order handler.
     */
    public TradingPriceTicker(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    /**
     * For use when the TradingPriceTicker needs to use GUI components to control trading.
     * @param c The bounding component.
     * @param r The rectangle being clicked on
     * @param t The instrument selected.
     * @param p The price of the instrument selected.
     * @param ta The LHS button action initiator.
     * @param rta The RHS button action initiator.
     */
    public void displayTicker(Component c, Rectangle r, Tradable t, Price p, TradeInitiator ta, TradeInitiator rta) {
        // The click initiators are stored before the canTrade check, so they are replaced even
        // when no ticker is shown.
        this.leftClick = ta;
        this.rightClick = rta;

        if (!orderHandler.canTrade(t, p, ta)) {
            return;
        }

        int decrementEnd;
        int incrementEnd;
        PriceTicker.TickerType ticker;

        // Which buttons sit at each end depends on the side the left initiator resolves to.
        if (ta.resolveBuySell(orderHandler) == Side.BUY) {
            // If either of the lower level prices are coming from a buy button,
            // switch the ticker so the the sell and buy buttons are swapped.
            decrementEnd = 4;
            incrementEnd = 1;
            ticker = PriceTicker.TickerType.BUY_TICKER;
        } else {
            // ticker buttons are normal.
            decrementEnd = 2;
            incrementEnd = 3;
            ticker = PriceTicker.TickerType.SELL_TICKER;
        }

        tickerTradable = t;

        // The ticker is built with this object as its listener, which leads back to
        // actionPerformed.
        priceTicker = PriceTicker.showTicker(c, r, decrementEnd, incrementEnd, p, t, ticker, this);
    }

    protected void handleTickerPriceSelection(boolean primary) {
        if (tickerTradable != null && orderHandler != null) {
            Tradable oldTradable = orderHandler.getSelectedTradable();
            // The ticker's instrument becomes the selection before the trade, so the handler
            // trades what was clicked.
            orderHandler.setSelectedTradable(tickerTradable, false);

            // Default trader account is checked only when the instrument really changed.
            if (oldTradable != tickerTradable) {
                orderHandler.checkDefaultTraderAccount();
            }

            if (primary && leftClick != null) {
                activate(leftClick);
            }

            if (!primary && rightClick != null) {
                activate(rightClick);
            }
        }


        // Cleared after every selection, so a second event without a new displayTicker does
        // nothing.
        tickerTradable = null;
    }

    private void activate(final TradeInitiator tradeInitiator) {
        final BaseDesktop activeDesk = DesktopController.getInstance().getActiveDesktop();

        activeDesk.requestFocusOn(priceTicker);

        // The trade runs later on the event thread, after focus moves to the ticker.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The price is read when the deferred task runs, not at click time.
                    TradeAction action = tradeInitiator.executeAtPrice(orderHandler, priceTicker.getSelectedPrice());
                    action.execute(activeDesk);
                } catch (OrderException e) {
                    handleOrderException(e);
                }
            }
        });
    }
    /**
     * Handles an incoming OrderException from the TradeInitiator on execution.
     * Implementing classees might pop up an error dialog or write to a log file.
     * @param e The OrderException.
     */
    protected abstract void handleOrderException(OrderException e);

    /**
     * Call this when the ticker that has this ticker displayed is disposed.
     */
    public void dispose() {
        if (priceTicker != null) {
            // The listener is detached so the ticker stops calling back into this object.
            priceTicker.detachListener();
            priceTicker = null;
        }
    }

    /**
     * Hides the PriceTicker if it is displayed. 
     */
    public void hide() {
        if (priceTicker != null) {
            priceTicker.hidePopup();
        }
    }
}
