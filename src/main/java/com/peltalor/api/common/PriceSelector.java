package com.peltalor.api.common;

import com.peltalor.api.ExchangeList;
import com.peltalor.api.Price;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;

/**
 * Utility methods for picking a reference price from the price levels of a
 * Tradable.
 * 
 */
public final class PriceSelector {
    public static final String COPYRIGHT = "Copyright (c) Acme Trading Co 2000-2006";

    private PriceSelector() {
    }

    /**
     * Get the reference price from a Tradable using the supplied level
     * information. Levels 0 and 1 are treated as levels 30 and 50. A price
     * with a size of zero is returned as null.
     * 
     * @param tradable the Tradable to get the reference price from
     * @param level the level to retrieve up to
     * @param exchangeList used to round merged prices
     * @return the specified price level, or null
     */
    public static Price selectPrice(Tradable tradable, int level, ExchangeList exchangeList)
        throws IllegalArgumentException {

        // Callers get null both for an unsupported level and for an empty price.
        Price ref = pickPrice(tradable, level, exchangeList);
        if (ref != null && ref.getSize() == 0) {
            ref = null;
        }
        return ref;
    }

    // helpers
    private static Price pickPrice(Tradable tradable, int level, ExchangeList exchangeList) {
        // The reference price is obtained from the order book
        // according to the level specified.
        int orig_level = level;

        if (level == 0) {
            level = 30;
        }

        if (level == 1) {
            level = 50;
        }

        // Levels 30 to 49 use level 2 as the reference price; levels 50 to 69 use level 3.
        if (level >= 30 && level < 50) {
            Price refp2 = tradable.getLevel(2);
            if (refp2 != null && refp2.getSize() != 0) {
                return adjustDownward(tradable, orig_level, exchangeList, refp2);
            }
            // Without a usable reference the level is returned unchanged, even if it is null.
            return tradable.getLevel(level);
        }

        if (level >= 50 && level < 70) {
            Price refp3 = tradable.getLevel(3);
            if (refp3 != null && refp3.getSize() != 0) {
                return adjustUpward(tradable, orig_level, exchangeList, refp3);
            }
            return tradable.getLevel(level);
        }

        // Any level outside 0, 1 and 30 to 69 yields null.
        return null;
    }

    /**
     * Treats refp3 as if inserted into the ask ladder starting at level 50, shifting deeper levels
     * down by one.
     */
    private static Price adjustUpward(Tradable tradable, int level, ExchangeList exchangeList, Price refp3) {
        boolean insertNew = true;
        int stop = 50;
        Price p = tradable.getLevel(level);
        // levels 1 and 50 are compared directly with the reference price
        if (level == 1 || level == 50) {
            if (p == null || p.getSize() == 0 || (p.compareTo(refp3) > 0)) {
                return refp3;
            }
            else if (p.compareTo(refp3) == 0) {
                // Equal prices are merged by summing the sizes and rounding the reference value to
                // the nearest tick.
                return exchangeList.getPrice(tradable, refp3.getSize() + p.getSize(), refp3.getValue(), true,
                    refp3.isFirm(), refp3.getType(),
                    RoundingMode.ROUND_NEAREST);
            }
            else {
                return p;
            }
        }
        Price stopPrice = tradable.getLevel(stop);
        // Scans upward until the first level priced at or above the reference, an empty level, or
        // level 105.
        while (stopPrice != null && stopPrice.compareTo(refp3) < 0 && stopPrice.getSize() > 0 && stop < 105) {
            stop++;
            stopPrice = tradable.getLevel(stop);
        }
        if (stopPrice != null && stopPrice.compareTo(refp3) == 0) {
            // don't bother inserting if level is equal
            insertNew = false;
        }
        if (level < stop) {
            // we are not beyond the stop - leave as is
            return tradable.getLevel(level);
        }

        if (level == stop) {
            // we are at the stop - merge with an equal price there, else use the reference price
            Price atStop = tradable.getLevel(stop);
            if (atStop != null && atStop.compareTo(refp3) == 0) {
                // Here p is the level at the stop, so an equal price there merges both sizes.
                return exchangeList.getPrice(tradable, refp3.getSize() + p.getSize(), refp3.getValue(), true,
                    refp3.isFirm(), refp3.getType(),
                    RoundingMode.ROUND_NEAREST);
            }
            else {
                return refp3;
            }
        }

        if (level > stop) {
            if (insertNew) {
                // we are beyond the stop - return the level before
                return tradable.getLevel(level - 1);
            }
            // nothing inserted, so return what is at the level
            return tradable.getLevel(level);
        }

        // unreachable
        return null;
    }

    /**
     * Mirror of adjustUpward for the bid ladder from level 30, scanning while levels sit above the
     * reference and stopping at 50.
     */
    private static Price adjustDownward(Tradable tradable, int level, ExchangeList exchangeList, Price refp2) {
        boolean insertNew = true;
        int stop = 30;
        Price p = tradable.getLevel(level);
        // levels 0 and 30 are compared directly with the reference price
        if (level == 0 || level == 30) {
            if (p == null || p.getSize() == 0 || (p.compareTo(refp2) < 0)) {
                return refp2;
            }
            else if (p.compareTo(refp2) == 0) {
                return exchangeList.getPrice(tradable, refp2.getSize() + p.getSize(), refp2.getValue(), true,
                    refp2.isFirm(), refp2.getType(),
                    RoundingMode.ROUND_NEAREST);
            }
            else {
                return p;
            }
        }

        Price stopPrice = tradable.getLevel(stop);
        // Stops at the first level priced at or below the reference, an empty level, or level 50.
        while (stopPrice != null && stopPrice.compareTo(refp2) > 0 && stopPrice.getSize() > 0 && stop < 50) {
            stop++;
            stopPrice = tradable.getLevel(stop);
        }
        if (stopPrice != null && stopPrice.compareTo(refp2) == 0) {
            // don't bother inserting if level is equal
            insertNew = false;
        }
        if (level < stop) {
            // we are not beyond the stop - leave as is
            return tradable.getLevel(level);
        }

        if (level == stop) {
            // we are at the stop - merge with an equal price there, else use the reference price
            Price atStop = tradable.getLevel(stop);
            if (atStop != null && atStop.compareTo(refp2) == 0) {
                return exchangeList.getPrice(tradable, refp2.getSize() + p.getSize(), refp2.getValue(), true,
                    refp2.isFirm(), refp2.getType(),
                    RoundingMode.ROUND_NEAREST);
            }
            else {
                return refp2;
            }
        }

        if (level > stop) {
            if (insertNew) {
                // we are beyond the stop - return the level before
                return tradable.getLevel(level - 1);
            }
            // nothing inserted, so return what is at the level
            return tradable.getLevel(level);
        }

        // unreachable
        return null;
    }
}
