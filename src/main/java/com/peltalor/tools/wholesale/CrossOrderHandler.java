/*
 * Order handler that places cross orders only after checking the book for a better price. A cross
 * specification must pass fat-finger limits and confirmation. canCrossAt then compares its price
 * with the best bid and offer and records any better price for CrossCheckDialog, whose answer
 * decides whether to place, recheck, stop or wait. Waiting registers a CrossPriceListener that
 * fires crossReady once the cross becomes possible. Other specifications go to the inherited
 * handling.
 */
package com.peltalor.tools.wholesale;

import com.peltalor.api.CrossOrderSpecification;
import com.peltalor.api.Order;
import com.peltalor.api.OrderException;
import com.peltalor.api.OrderManager;
import com.peltalor.api.OrderSpecification;
import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.orders.OrderConfirmation;
import com.peltalor.swingext.GuiUtils;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Component;
import java.awt.Frame;

import org.apache.log4j.Logger;

public class CrossOrderHandler extends WholeSaleOrderHandler
{
    public static final String	 CROSS_READY_PROPERTY = "crossReady";

    private static final Logger	 logger			    = Logger.getLogger(CrossOrderHandler.class);

    /**
     * Better bid or offer last found by canCrossAt; it is set only when canCrossAt returns false,
     * and CrossCheckDialog reads it.
     */
    private Price				betterMarketPrice;

    /**
     * Holds at most one pending notify listener; a new notify request disposes the old one first.
     */
    private CrossPriceListener  crossPriceListener;

    public static final String CROSS_NOTIFY_STATE_PROPERTY = "crossNotifyState";

    @Override
	public Order newOrder(OrderSpecification specification, boolean closeAfterTrade, Component parent) throws OrderException
    {
        if (specification instanceof CrossOrderSpecification)
        {
            return placeCrossOrder((CrossOrderSpecification)specification,  closeAfterTrade,  parent);
        }
        else
        {
            return super.newOrder(specification, closeAfterTrade, parent);
        }
    }

    /**
     * Returns null when a check fails, the user cancels or the user asks to be notified; otherwise
     * it places the order through the session's order manager. The loop repeats while the price
     * still cannot cross and the user picks Retry, so each pass rechecks the live book.
     */
    public Order placeCrossOrder(CrossOrderSpecification specification, boolean closeAfterTrade, Component parent) throws OrderException
    {
        OrderManager manager = (SessionContext.getSessionContext()).getSession().getOrderManager();
        if (!verifyFatFingerLimits(true, specification, null, parent))
        {
            return null;
        }
        if (!OrderConfirmation.confirmOrder(specification, specification.getOpposingOrderSpecification(), parent, closeAfterTrade))
        {
            return null;
        }
        while (!canCrossAt(specification.getPrice()))
        {
            // The dialog is parented to the frame of the active desktop window when there is one,
            // and to null otherwise.
            Frame frame = null;
            ManagedWindow activeWin = DesktopController.getInstance().getActiveDesktop().getSelectedWindow();
            if (activeWin != null)
            {
                Component w = GuiUtils.getWindowAncestor((Component) activeWin);
                if (w instanceof Frame)
                {
                    frame = (Frame) w;
                }
            }
            int option = CrossCheckDialog.showDialog(frame, this);
            if (option == CrossCheckDialog.OK)
            {
                break;
            }
            if (option == CrossCheckDialog.CANCEL)
            {
                return null;
            }
            if (option == CrossCheckDialog.NOTIFY)
            {
                if (crossPriceListener != null)
                    crossPriceListener.dispose();
                // The notify state is announced before the new listener starts watching prices.
                firePropertyChange(CROSS_NOTIFY_STATE_PROPERTY, false,true);
                crossPriceListener = new CrossPriceListener(specification.getTradable(), specification.getPrice());
                return null;
            }
            if (option != CrossCheckDialog.RETRY)
            {
                return null;
            }
        }
        Order order = manager.placeOrder(specification);
        setSelectedTradable(getSelectedTradable());
        return order;
    }

    /**
     * The book counts as locked when best bid plus one tick equals best offer. With a tick of 1,
     * bid 100 and offer 101 are locked, while 100 and 102 are not. A missing side gives false.
     */
    public boolean isLocked(Tradable t)
    {
        Price bid = t.getBookEntry(0, true);
        Price offer = t.getBookEntry(1, true);
        return bid != null && offer != null && bid.addTicks(1).equals(offer);
    }

    /**
     * With no selected tradable, any price can cross. In a locked book only the bid or offer price
     * itself crosses; any other price records the bid if it is at or under the bid and the offer
     * if it is above, so bid 100/101 with price 99 records the bid. In an open book, a sized bid
     * at or above the price, or a sized offer at or below it, blocks the cross: bid 100, offer 103
     * lets 101 cross but blocks 100.
     */
    public boolean canCrossAt(Price price)
    {
        Tradable tradable = getSelectedTradable();
        if (tradable != null)
        {
            Price bid = tradable.getBookEntry(0, true);
            Price offer = tradable.getBookEntry(1, true);
            if (bid != null && offer != null && isLocked(tradable))
            {
                if (bid.equals(price) || offer.equals(price))
                {
                    return true;
                }
                betterMarketPrice = price.getValue() <= bid.getValue() ? bid : offer;
                return false;
            }

            if (bid != null && bid.getSize() > 0 && bid.getValue() >= price.getValue())
            {
                // The book price, not a copy (of type -1): the dialog names the side by its type.
                betterMarketPrice = bid;
                if (logger.isDebugEnabled())
                    logger.debug("Better bid in market @ " + betterMarketPrice.getDisplayString());
                return false;
            }
            if (offer != null && offer.getSize() > 0 && offer.getValue() <= price.getValue())
            {
                betterMarketPrice = offer;
                if (logger.isDebugEnabled())
                    logger.debug("Better offer in market @ " + betterMarketPrice.getDisplayString());
                return false;
            }
        }
        return true;
    }

    public Price getBetterMarketPrice()
    {
        return betterMarketPrice;
    }

    /**
     * Also removes any pending notify listener from its tradable.
     */
    @Override
	public void dispose()
    {
        super.dispose();
        if (crossPriceListener != null)
            crossPriceListener.dispose();
    }

    /**
     * Registers on the cross's tradable when constructed. Each price change reruns canCrossAt,
     * which checks the handler's selected tradable; once crossing is possible, the listener fires
     * crossReady and unregisters, so it reports only once.
     */
    private class CrossPriceListener
        implements PriceChangeListener
    {
        private Tradable	t;
        private Price		price;

        public CrossPriceListener(Tradable t, Price price)
        {
            this.t = t;
            this.price = price;
            t.addStateListener(this);
        }

        @Override
		public void priceChange(PriceEvent evt)
        {
            if (canCrossAt(price))
            {
                firePropertyChange(CROSS_READY_PROPERTY, false, true);
                dispose();
            }
        }

        public void dispose()
        {
            t.removeStateListener(this);
        }

    }
}
