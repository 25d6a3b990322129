/*
 * Static helpers for an order ticket: deriving the price text for the ticket, computing the order
 * and account amounts shown per account, managing listener subscriptions on a tradable and
 * account, and sizing labels by character count. getOrderPriceText produces the price name that
 * calculateAmounts resolves through the contract's status.
 */
package com.peltalor.tools.common;

import com.peltalor.api.Tradable;
import com.peltalor.api.Order;
import com.peltalor.api.OrderType;
import com.peltalor.api.Price;
import com.peltalor.api.PositionUpdateListener;
import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.PositionEventListener;
import com.peltalor.api.common.prices.DecimalPriceFormat;
import com.peltalor.api.Side;
import com.peltalor.api.OrderSourceListener;
import com.peltalor.generalgui.ui.orders.OrderHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * OrderUtils - Utilities for calculating data for order ticket display.
 */
public class OrderUtils {
    private static final Logger logger = Logger.getLogger(OrderUtils.class);
    /**
     * Markers for a new order versus an amendment, chosen in calculateAmounts by whether an order
     * is supplied.
     */
    public static final Integer CONFIRM_NEW = 0;
    public static final Integer CONFIRM_AMEND = 1;

    private static String getFirstPriceText(OrderHandler handler) {
        Price thePrice = handler.getPrice(0);
        return (thePrice != null) ? thePrice.getDisplayString() : null;
    }

    /**
     * Uses the handler's first price when the order type needs at least one price. Otherwise it
     * formats the offer price with the contract's decimals. It returns "" with no contract or no
     * offer price, and null when a required price is unset.
     */
    public static String getOrderPriceText(OrderHandler handler) {
        String priceName = "";
        final OrderType orderType = handler.getOrderType();
        final Tradable contract = handler.getSelectedTradable();
        if (contract != null) {
            if (orderType != null && orderType.getNumPricesReqd() >= 1) {
                priceName = getFirstPriceText(handler);
            } else {
                final Price mktPrice = contract.getLevel(Tradable.OFFER_PRICE);
                if (mktPrice != null) {
                    priceName = DecimalPriceFormat.getInstance(contract.getPriceDecimals(), contract.getCommodity()).format(mktPrice);
                }
            }
        }
        return priceName;
    }

    public static String[] calculateAmounts(Tradable contract, AbstractTradable2 theAccount, Order theOrder, Side orderSide, String priceName, int lots) {
        // calculate order totals & margins
        double orderAmount = 0.0d;
        double totalAmount = 0.0d;
        try {
            if (theAccount != null) {
                int orderType = (theOrder == null) ? CONFIRM_NEW : CONFIRM_AMEND;
                if (orderType == CONFIRM_AMEND.intValue()) {
                    // An amendment only prices lots beyond those already filled. For example, 10
                    // lots with 3 filled gives 7, and 2 lots with 3 filled gives 0.
                    if (lots > theOrder.getOrderInfo().getFilledLots()) {
                        lots -= theOrder.getOrderInfo().getFilledLots();
                    } else {
                        lots = 0;
                    }
                }
                // The total starts from the account's commission value.
                totalAmount = theAccount.getCommission();
                Price thePrice = null;
                if (priceName != null) {
                    thePrice = contract.getStatus().getPriceFor(priceName);
                }
                // Lots are signed by side, so a sell passes negative lots.
                orderAmount = contract.computeBookValue(theAccount, thePrice, (orderSide == Side.BUY) ? lots : -lots);
                // When the amended order belongs to this account, its current open lots at the
                // order's price are taken out of the total before the new amount is added. This
                // avoids counting the same order twice.
                if ((orderType == CONFIRM_AMEND.intValue()) && (theOrder.getOrderInfo().getTraderAccount() != null)
                        && (theAccount.compareByName(theOrder.getOrderInfo().getTraderAccount()) == 0)) {
                    int openLots = theOrder.getOrderInfo().getLots() - theOrder.getOrderInfo().getFilledLots();
                    totalAmount = totalAmount - contract.computeBookValue(theAccount, theOrder.getOrderInfo().getPrice(), (orderSide == Side.BUY) ? openLots : -openLots) + orderAmount;
                } else {
                    totalAmount += orderAmount;
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }

        NumberFormat df = DecimalFormat.getNumberInstance();
        // Without grouping, 12345.5 formats as "12345.5" in the default locale, with no thousands
        // separators.
        df.setGroupingUsed(false);
        String[] retVal = new String[2];
        retVal[0] = df.format(totalAmount);
        retVal[1] = df.format(orderAmount);
        return retVal;
    }

    public static void addListeners(Tradable curItem, EventListener listener, AbstractTradable2 account) {
        // The book subscriptions need a listener that is both a PositionEventListener and a
        // PositionUpdateListener. Each addition follows a removal of the same listener, so
        // repeated calls replace the registration rather than stacking it, as long as removal
        // finds it.
        if ((curItem != null) && (listener instanceof PositionEventListener) && (listener instanceof PositionUpdateListener)) {
            curItem.removeBookSubscriber(account, (PositionEventListener) listener);
            curItem.addBookSubscriber(account, (PositionEventListener) listener);
            curItem.removeBookRequestListener(account, (PositionUpdateListener) listener);
            curItem.addBookRequestListener(account, (PositionUpdateListener) listener);
        }

        // With a non-null account, the listener must also be an OrderSourceListener, or the cast
        // throws ClassCastException.
        if (account != null) {
            account.addChangeListener((OrderSourceListener) listener);
        }
    }

    /**
     * Mirrors addListeners with the same type requirements, but takes the account as the first
     * argument.
     */
    public static void removeListeners(AbstractTradable2 theAccount, Tradable curItem, EventListener listener) {
        if ((curItem != null) && (listener instanceof PositionEventListener) && (listener instanceof PositionUpdateListener)) {
            curItem.removeBookSubscriber(theAccount, (PositionEventListener) listener);
            curItem.removeBookRequestListener(theAccount, (PositionUpdateListener) listener);
        }

        if (theAccount != null) {
            theAccount.removeChangeListener((OrderSourceListener) listener);
        }
    }

    public static void setLabelWidth(final Component comp, final int charCount, final JLabel label) {
        final FontMetrics fontMetrics = comp.getToolkit().getFontMetrics(comp.getFont());
        // The width is charCount widths of 'X' in the component's font. For example, 'X' at 8
        // pixels and 6 characters gives 48 pixels, and the height is the font's line height.
        final int width = fontMetrics.charWidth('X') * charCount;
        label.setPreferredSize(new Dimension(width, fontMetrics.getHeight()));
    }
}
