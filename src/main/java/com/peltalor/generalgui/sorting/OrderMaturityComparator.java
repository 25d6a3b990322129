/*
 * Sorts orders by the maturity of their tradables. compareNullity only checks that each order has
 * a tradable, and puts a missing one first. compareValues uses the second order's tradable as the
 * reference, so a later expiry sorts earlier. On equal dates it groups by kind: futures, then
 * options, then strategies, with the helpers below breaking ties inside a kind. A missing expiry
 * date, or a pair with none of those kinds, goes to compareLoggingFailure, which logs both orders
 * and falls back to the symbols.
 */
package com.peltalor.generalgui.sorting;

import com.peltalor.api.Option;
import com.peltalor.api.Order;
import com.peltalor.api.Tradable;
import com.peltalor.util.logging.Debug;

import java.util.Iterator;

public class OrderMaturityComparator extends AbstractOrderChainComparator implements OrderSorting {

    public OrderMaturityComparator(String desc) {
        super(desc);
    }


    @Override
    public int compareNullity(Order o1, Order o2) {
        Tradable tradable1 = o1.getTradable();
        Tradable tradable2 = o2.getTradable();
        if (tradable1 == null && tradable2 == null) {
            return 0;
        } else if (tradable1 == null) {
            return -1;
        } else if (tradable2 == null) {
            return 1;
        }
        return COMPARABLE;
    }

    @Override
    public int compareValues(Order localOrder, Order mgrOrder) {
        Tradable localTradable = localOrder.getTradable();
        Tradable mgrTradable = mgrOrder.getTradable();

        if ((mgrTradable.getExpiryDate() == null) || (localTradable.getExpiryDate() == null)) {
            return compareLoggingFailure(localOrder, mgrOrder);
        }

        // The second tradable's date is compared against the first's. If the first order expires
        // earlier, the result is positive and that order sorts after the other.
        int result = mgrTradable.getExpiryDate().compareTo(localTradable.getExpiryDate());
        if (result != 0) {
            return result;
        }

        // With equal dates, futures are checked before options and options before strategies. When
        // only the second tradable has the kind being checked, -1 is returned, so the first order
        // is placed ahead of it.
        if ((mgrTradable.getTradableType() == Tradable.Type.FUTURE)
                || (localTradable.getTradableType() == Tradable.Type.FUTURE)) {
            if (mgrTradable.getTradableType() == Tradable.Type.FUTURE) {
                if (localTradable.getTradableType() == Tradable.Type.FUTURE) {
                    // Helpers receive the second tradable first, so their results are reversed
                    // too. compareFutures compares expiry dates that are already equal here, so
                    // two futures tie.
                    return compareFutures(mgrTradable, localTradable);
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        } else if ((mgrTradable.getTradableType() == Tradable.Type.OPTION)
                || (localTradable.getTradableType() == Tradable.Type.OPTION)) {
            if (mgrTradable.getTradableType() == Tradable.Type.OPTION) {
                if (localTradable.getTradableType() == Tradable.Type.OPTION) {
                    return compareOptions(mgrTradable, localTradable);
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        } else if ((mgrTradable.getTradableType() == Tradable.Type.STRATEGY)
                || (localTradable.getTradableType() == Tradable.Type.STRATEGY)) {
            if (mgrTradable.getTradableType() == Tradable.Type.STRATEGY) {
                if (localTradable.getTradableType() == Tradable.Type.STRATEGY) {
                    return compareSubObjects(mgrTradable, localTradable);
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        } else {
            return compareLoggingFailure(localOrder, mgrOrder);
        }
    }

    /**
     * Compares volatility through SortingUtils.compare, then subtype. Equal subtypes tie;
     * otherwise subtype 0 on the first option ranks it lower. The casts rely on both tradables
     * having been typed OPTION by the caller.
     */
    private int compareOptions(Tradable t1, Tradable t2) {
        Option option1 = (Option) t1;
        Option option2 = (Option) t2;
        int result = SortingUtils.compare(option1.getVolatility(), option2.getVolatility());
        if (result != 0) {
            return result;
        }
        if (option1.getSubtype() == option2.getSubtype()) {
            return 0;
        } else if (option1.getSubtype() == 0) {
            return -1;
        } else {
            return 1;
        }

    }

    private int compareFutures(Tradable t1, Tradable t2) {
        return t1.getExpiryDate().compareTo(t2.getExpiryDate());
    }

    /**
     * Walks both sub-object lists in step and returns the first non-equal expiry comparison. If
     * every shared position matches, the longer list ranks higher: legs dated d1, d2, d3 against
     * d1, d2 give 1.
     */
    private int compareSubObjects(Tradable t1, Tradable t2) {
        Iterator subs1 = t1.getSubObjects().iterator();
        Iterator subs2 = t2.getSubObjects().iterator();
        Tradable subT1;
        Tradable subT2;
        int result;

        while (subs1.hasNext()) {
            if (!subs2.hasNext()) {
                return 1; // there are more subs in t1
            }

            subT1 = (Tradable) subs1.next();
            subT2 = (Tradable) subs2.next();
            result = subT1.getExpiryDate().compareTo(subT2.getExpiryDate());
            if (result != 0) {
                return result;
            }
        }

        if (subs2.hasNext()) {
            return -1; // there are more subs in t2
        }

        return 0;  // t1 and t2 are equivalent
    }

    /**
     * Builds one debug message with both orders and their tradables, separated by the platform
     * line separator. It then still returns a result by comparing getSymbol2, with the first order
     * compared against the second.
     */
    private int compareLoggingFailure(Order localOrder, Order mgrOrder) {

        String newLine = System.getProperty("line.separator");
        StringBuffer message = new StringBuffer("Unable to properly parse the Maturity date");
        message.append(newLine);
        message.append("Details Order1:");
        message.append(newLine);
        message.append(localOrder.toString());
        message.append(newLine);
        message.append("Details Tradable1:");
        message.append(newLine);
        message.append(localOrder.getTradable().toString());
        message.append(newLine);
        message.append("Details Order2:");
        message.append(newLine);
        message.append(mgrOrder.toString());
        message.append(newLine);
        message.append("Details Tradable2:");
        message.append(newLine);
        message.append(mgrOrder.getTradable().toString());
        message.append(newLine);
        Debug.log(message.toString(), this);
        return localOrder.getTradable().getSymbol2().compareTo(mgrOrder.getTradable().getSymbol2());


    }

    @Override
    public String toString() {
        return describe("OrderMaturityComparator - compares Order1's maturity with Order2's maturity ");
    }
}
