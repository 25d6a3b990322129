/*
 * Works out the two display colors for a price cell and writes them into slots 0 and 1 of a
 * caller-supplied array. chooseColors first maps the price type to a level. For levels 0 and 1 it
 * calls getOrderOnMarket for the selected account, using the buy side for level 0 and the other
 * side for level 1. An order at that price takes priority over a recent price change, which in
 * turn takes priority over a firm price. Level 5 uses its own palette, and every other level
 * leaves the array unchanged. setOrderHandler must be called before any order marker can appear.
 */
package com.peltalor.generalgui.ui.rendering;

import com.peltalor.api.Tradable;
import com.peltalor.api.OrderEntryModel;
import com.peltalor.api.Price;
import com.peltalor.api.Position;
import com.peltalor.generalgui.ui.orders.OrderHandler;
import com.peltalor.generalgui.ui.settings.GUIDisplaySettings;
import com.peltalor.generalgui.ui.settings.GUISettings;

import java.awt.Color;
import java.util.HashMap;

public class PriceColorRuleHelper {
    private HashMap<Tradable,Integer> tradableCounts = new HashMap<Tradable,Integer>();
    
    /**
     * The three results of getOrderOnMarket: an order seen only through the sub-position, an order
     * on the main book, or no order.
     */
    private enum OrderOnMarket {
        TAG_ORDER_ON_MARKET,
        ORDER_ON_MARKET,
        NO_ORDER_ON_MARKET
    }
    
    /**
     * Stays null until setOrderHandler is called; while it is null, getOrderOnMarket returns
     * NO_ORDER_ON_MARKET.
     */
    OrderHandler orderHandler;
    
    /**
     * Looks at the selected account's book view and its sub-position at this price; a missing
     * price, handler, account or book view gives NO_ORDER_ON_MARKET.
     */
    private OrderOnMarket getOrderOnMarket(Tradable tradable, Price price, boolean buy) {
        if (price != null && orderHandler != null && orderHandler.getSelectedAccount() != null) {
            Position depth = tradable.getBookView(orderHandler.getSelectedAccount());
            if (depth == null)
                return OrderOnMarket.NO_ORDER_ON_MARKET;
            OrderEntryModel leg;

            leg = depth.getLeg(price);
            OrderEntryModel tagLeg = depth.getSubPosition().getLeg(price);
            // An index of 0, or no sub-position leg, counts as no order, so the result falls
            // through to NO_ORDER_ON_MARKET.
            int tagmaxindex = 0;
            if(tagLeg !=null) {
                tagmaxindex= tagLeg.getIndex(buy);

            }
            if(tagmaxindex != 0) {
                // Example: sub-position index 3 with no main leg compares 3 with 0 and gives
                // TAG_ORDER_ON_MARKET, while a main leg that also has index 3 gives
                // ORDER_ON_MARKET.
                if(tagmaxindex != (leg==null? 0 : leg.getIndex(buy))) {
                    return OrderOnMarket.TAG_ORDER_ON_MARKET;
                }
               return OrderOnMarket.ORDER_ON_MARKET;
            }
        }
        return OrderOnMarket.NO_ORDER_ON_MARKET;
    }
    
    /**
     * colors must hold at least two slots; a level other than 0, 1 or 5 writes nothing, so the
     * caller's colors stay as they were.
     */
    public void chooseColors(Price p, Tradable tradable, Color[] colors) {

        final GUIDisplaySettings dSettings = GUISettings.getDisplaySettings();
        // The setting is in seconds and is converted to milliseconds: a setting of 3 gives 3000,
        // so a price changed 2500 ms ago counts as new.
        int baseTime = 1000 * dSettings.getPriceChangeColorTime();
        long now = System.currentTimeMillis();
        boolean newPrice = now - p.getChangeTime() < baseTime;
        int priceAge = p.getDirection();
        int level = p.getType();
        // aggregate level ranges are mapped onto levels 0 and 1 for color purposes
        if (level >= 30 && level < 50 || level == 2) {
            // Example: type 35 or 2 becomes level 0 and type 55 or 3 becomes level 1, while type
            // 70 stays 70 and falls to the default case.
            level = 0;
        } else if (level >= 50 && level < 70 || level == 3) {
            level = 1;
        }

        switch (level) {
        case 0: {
            OrderOnMarket hasOnMarket = getOrderOnMarket(tradable, p, true);
            // A tag-only order is shown only when the tag order indicator is enabled; otherwise
            // the normal price colors apply.
            if (hasOnMarket == OrderOnMarket.ORDER_ON_MARKET
                    || (hasOnMarket == OrderOnMarket.TAG_ORDER_ON_MARKET && dSettings.isEnableTagOrderIndicator())) {
                colors[1] = dSettings.getColorScheme(6);
                colors[0] = dSettings.getColorScheme(7);
            } else {
                colors[0] = dSettings.getColorScheme(0);
                colors[1] = dSettings.getColorScheme(1);
                if (newPrice) {
                    // A direction other than 1 or 2 keeps the base pair set just above.
                    switch (priceAge) {
                    case 1:
                        colors[1] = dSettings.getColorScheme(3);
                        colors[0] = dSettings.getColorScheme(2);
                        break;
                    case 2:
                        colors[1] = dSettings.getColorScheme(5);
                        colors[0] = dSettings.getColorScheme(4);
                        break;
                    }
                } else if (p.isFirm()) {
                    colors[1] = dSettings.getColorScheme(9);
                    colors[0] = dSettings.getColorScheme(8);
                }
            }
            break;
        }
        case 1: {
            // Uses the opposite side to level 0 when looking up order indexes.
            OrderOnMarket hasOnMarket = getOrderOnMarket(tradable, p, false);
            if (hasOnMarket == OrderOnMarket.ORDER_ON_MARKET
                    || (hasOnMarket == OrderOnMarket.TAG_ORDER_ON_MARKET && dSettings.isEnableTagOrderIndicator())) {
                colors[1] = dSettings.getColorScheme(18);
                colors[0] = dSettings.getColorScheme(19);
            } else {
                colors[1] = dSettings.getColorScheme(13);
                colors[0] = dSettings.getColorScheme(12);
                if (newPrice) {
                    switch (priceAge) {
                    case 1:
                        colors[1] = dSettings.getColorScheme(15);
                        colors[0] = dSettings.getColorScheme(14);
                        break;
                    case 2:
                        colors[1] = dSettings.getColorScheme(17);
                        colors[0] = dSettings.getColorScheme(16);
                        break;
                    }
                } else if (p.isFirm()) {
                    colors[1] = dSettings.getColorScheme(21);
                    colors[0] = dSettings.getColorScheme(20);
                }
            }
            break;
        }
        case 5:
            // Only slot 0 gets a base color here; slot 1 keeps the caller's value unless one of
            // the branches below sets it.
            colors[0] = dSettings.getColorScheme(24);
            if (newPrice) {
                switch (priceAge) {
                case 1:
                    colors[0] = dSettings.getColorScheme(25);
                    colors[1] = dSettings.getColorScheme(28);
                    break;
                case 2:
                    colors[0] = dSettings.getColorScheme(26);
                    colors[1] = dSettings.getColorScheme(29);
                    break;
                }
            } else if (dSettings.isStoredShowLastVolumeColourChange() && !p.hasPriceMoved()) {
                // When the price itself has not moved, a recent change to the price at level 25
                // still triggers the highlight, using the same seconds-to-milliseconds window.
                Price lastVol = tradable.getLevel(25);
                newPrice = lastVol != null
                        && now - lastVol.getChangeTime() < dSettings.getPriceChangeColorTime() * 1000;
                if (newPrice) {
                    colors[0] = dSettings.getColorScheme(27);
                    colors[1] = dSettings.getColorScheme(30);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Supplies the account lookup that getOrderOnMarket needs.
     */
    public void setOrderHandler(OrderHandler orderHandler) {
        this.orderHandler = orderHandler;
    }

}
