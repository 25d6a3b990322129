package com.peltalor.generalgui.ui.orders;

import com.peltalor.api.OrderException;
import com.peltalor.api.Price;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.comp.VolumeTicker;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * To allow trading via a volume ticker, you can extend this class, implement a couple of methods, and then call
 * the displayTicker method to show the volume ticker.
 *
 * This methods use other objects to do all possible work, so you can often use the class that implements this class
 * more than once per desktop, depending on the use.
 */
public abstract class TradingVolumeTicker implements ActionListener {

    public static final String COPYRIGHT = "Copyright (c) Example Trading Software Co. 2000-2005";

    /**
     * Implements the ActionListener interface, needed to handle events from the volume ticker.
     * @param e The event fired from the VolumeTicker.
     *
     */
    public void actionPerformed(ActionEvent e) {
        // equals is used here, so a null action command would throw NullPointerException.
        if (e.getActionCommand().equals("ValueSelected")) {
            handleTickerVolumeSelection(true);
        }

        if (e.getActionCommand().equals("ValueRightSelected")) {
            handleTickerVolumeSelection(false);
        }
    }

    private Tradable tickerTradable;
    private TradeInitiator leftClick;
    private TradeInitiator rightClick;
    private OrderHandler orderHandler;
    private VolumeTicker volumeTicker;
    private Price price;


    /**
     * @param orderHandler a default order handler.
     */
    public TradingVolumeTicker(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

    /**
     * For use when the TradingVolumeTicker needs to use GUI components to control trading.
     * @param c The bounding component.
     * @param r The rectangle being clicked on
     * @param t The instrument selected.
     */
    public void displayTicker(Component c, Rectangle r, Tradable t, TradeInitiator ta, TradeInitiator rta) {
        // Unlike the price ticker, this shows the ticker without checking canTrade first.
        this.leftClick = ta;
        this.rightClick = rta;
        int decrementEnd;

        VolumeTicker.TickerType ticker;

        // Which end the decrement is placed at depends on the side the left initiator resolves to.
        if (ta.resolveBuySell(orderHandler) == Side.BUY) {
            // If either of the lower level prices are coming from a buy button,
            // switch the ticker so the the sell and buy buttons are swapped.
            decrementEnd = 4;
            ticker = VolumeTicker.TickerType.BUY_TICKER;
        } else {
            // ticker buttons are normal.
            decrementEnd = 2;
            ticker = VolumeTicker.TickerType.SELL_TICKER;
        }

        tickerTradable = t;

        volumeTicker = VolumeTicker.show(c, r, decrementEnd, t, ticker, this);
    }

    protected void handleTickerVolumeSelection(boolean primary) {
        if (tickerTradable != null && orderHandler != null) {
            Tradable oldTradable = orderHandler.getSelectedTradable();
            // The ticker's instrument becomes the selection before the trade so the trade uses it.
            orderHandler.setSelectedTradable(tickerTradable, false);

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
        // Cleared after each selection; the next one needs a new displayTicker.
        tickerTradable = null;
    }

    private void activate(final TradeInitiator tradeInitiator) {

		// The chosen volume becomes the handler's lots before the trade, so it needs the ticker
		// still shown.
		orderHandler.setLots(volumeTicker.getSelectedValue());

        final BaseDesktop activeDesk = DesktopController.getInstance().getActiveDesktop();

        activeDesk.requestFocusOn(volumeTicker);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    TradeAction action =
                        (getPrice() == null ? tradeInitiator.executeWithoutPrice(orderHandler) :
                         tradeInitiator.executeAtPrice(orderHandler, getPrice()));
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
        if (volumeTicker != null) {
            // Releasing the ticker stops further callbacks; calling dispose again does nothing.
            volumeTicker.release();
            volumeTicker = null;
        }
    
    }
    /**
     * Hides the VolumeTicker if it is displayed. 
     */
    public void hide() {
        if (volumeTicker != null) {
            volumeTicker.hidePopup();
        }
    }

	public Price getPrice() {
		return price;
	}

	public void setPrice(Price price) {
		this.price = price;
	}
}
