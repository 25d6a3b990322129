/*
 * Works out the book price at a depth index as if the implied bid or implied offer were merged
 * into the depth. Indexes 30 to 49 are bid levels and 50 to 69 are offer levels, with 0 and 1
 * standing for the first bid and first offer. The helpers find the level where the implied price
 * fits. They add its volume to a book level with an equal price, or else insert it there and shift
 * every deeper level down by one. The public method turns zero-volume results into null.
 */
package com.peltalor.api.common;

import com.peltalor.api.Price;
import com.peltalor.api.RefDataManager;
import com.peltalor.api.RoundingMode;
import com.peltalor.api.Tradable;

public final class PriceHelper {

    public static final String COPYRIGHT = "Copyright (c) Example Corp "
            + "2000-2006";

    /**
     * Only the static methods are used, so no instance is ever made.
     */
    private PriceHelper() {
    }

    /**
     * Calculates the price at the given depth index with the implied bid or
     * implied offer merged into the book. Returns null if the volume at the
     * resulting price is zero.
     *
     * @param tradable the market
     *
     * @param index depth index
     *
     * @param manager RefDataManager instance used to create merged prices
     *
     * @return the merged price, or null if its volume is zero or the index is not a depth index
     */
    public static Price calculateImpliedPrice(Tradable tradable,
                                              int index,
                                              RefDataManager manager)
            throws IllegalArgumentException {
        Price p = calculateImpliedPrice0(tradable, index, manager);
        if (p != null && p.getVolume() == 0) {
            return null;
        }
        return p;
    }

    private static Price calculateImpliedPrice0(Tradable tradable,
                                                int index,
                                                RefDataManager manager) {
        // The original index goes on to the helpers, which accept both 0 and 30 (or 1 and 50) as
        // the first level.
        int oldIndex = index;
        if (index == 0) {
            index = 30;
        }
        if (index == 1) {
            index = 50;
        }
        if (index >= 30 && index < 50) {
            Price ibp = tradable.getPrice(Tradable.IMPLIED_BID_PRICE);
            // With no implied bid, or one with zero volume, the plain book level is returned
            // unchanged.
            if (ibp == null || ibp.getVolume() == 0) {
                return tradable.getPrice(index);
            }
            return calculateBidPrice(tradable, oldIndex, manager, ibp);
        }
        if (index >= 50 && index < 70) {
            Price iop = tradable.getPrice(Tradable.IMPLIED_OFFER_PRICE);
            if (iop == null || iop.getVolume() == 0) {
                return tradable.getPrice(index);
            }
            return calculateOfferPrice(tradable, oldIndex, manager, iop);
        }
        // Any index outside both ranges yields null.
        return null;
    }

    private static Price calculateOfferPrice(Tradable tradable,
                                             int index,
                                             RefDataManager manager,
                                             Price iop) {
        boolean inserted = true;
        Price levelPrice;
        int locationOfImplied;
        Price atPrice = tradable.getPrice(index);

        // At the first offer level a lower price is better. The implied offer wins when the book
        // is empty or higher, and equal prices merge. Example: book 101 x 5 and implied 101 x 3
        // give a new price 101 x 8.
        if (index == 1 || index == 50) {
            if (atPrice == null || atPrice.getVolume() == 0) {
                return iop;
            } else if (atPrice.compareTo(iop) > 0) {
                return iop;
            } else {
                if (atPrice.compareTo(iop) == 0) {
                    return manager.createPrice(tradable, iop.getVolume() + atPrice.getVolume(),
                            iop.getPrice(), true,
                            iop.isIndicative(), iop.getType(),
                            RoundingMode.ROUND_NEAREST);
                }
            }
            return atPrice;
        } else {
            locationOfImplied = 50;
            levelPrice = tradable.getPrice(locationOfImplied);
            // This walks from level 50 past book levels priced below the implied offer that have
            // volume, and stops at level 105. Example: levels 100, 101 and 103 with an implied
            // offer of 102 stop the walk at 52.
            while (levelPrice != null && levelPrice.compareTo(iop) < 0 && levelPrice.getVolume() > 0 &&
                    locationOfImplied < 105) {
                locationOfImplied++;
                levelPrice = tradable.getPrice(locationOfImplied);
            }
            if (levelPrice != null && levelPrice.compareTo(iop) == 0) {
                // An equal price merges into that level instead of adding a new one, so deeper
                // levels keep their positions.
                inserted = false;
            }
            // Continuing the example: index 51 returns 101, index 52 returns the implied 102, and
            // index 53 returns book level 52, which is 103.
            if (index < locationOfImplied) {
                return tradable.getPrice(index);
            } else if (index == locationOfImplied) {
                levelPrice = tradable.getPrice(locationOfImplied);
                if (levelPrice != null && levelPrice.compareTo(iop) == 0) {
                    // Here atPrice is the book level at locationOfImplied, because index equals
                    // it.
                    return manager.createPrice(tradable, iop.getVolume() + atPrice.getVolume(),
                            iop.getPrice(), true,
                            iop.isIndicative(), iop.getType(),
                            RoundingMode.ROUND_NEAREST);
                }
                return iop;
            } else if (index > locationOfImplied) {
                if (inserted) {
                    // The inserted implied level pushes every deeper book level down one slot.
                    return tradable.getPrice(index - 1);
                }
                return tradable.getPrice(index);
            }
        }
        return null;
    }

    private static Price calculateBidPrice(Tradable tradable,
                                           int index,
                                           RefDataManager manager,
                                           Price ibp) {
        boolean inserted = true;
        Price levelPrice;
        int locationOfImplied;
        Price atPrice = tradable.getPrice(index);

        // For bids a higher price is better. The implied bid wins when the book level is empty or
        // lower, and equal prices merge their volumes.
        if (index == 0 || index == 30) {
            if (atPrice == null || atPrice.getVolume() == 0) {
                return ibp;
            } else if (atPrice.compareTo(ibp) < 0) {
                return ibp;
            } else {
                if (atPrice.compareTo(ibp) == 0) {
                    return manager.createPrice(tradable, ibp.getVolume() + atPrice.getVolume(),
                            ibp.getPrice(), true,
                            ibp.isIndicative(), ibp.getType(),
                            RoundingMode.ROUND_NEAREST);
                }
            }
            return atPrice;
        } else {
            locationOfImplied = 30;
            levelPrice = tradable.getPrice(locationOfImplied);
            // This mirrors the offer walk. It passes bid levels priced above the implied bid that
            // have volume, starting at 30 and stopping at 50.
            while (levelPrice != null && levelPrice.compareTo(ibp) > 0 && levelPrice.getVolume() > 0 &&
                    locationOfImplied < 50) {
                locationOfImplied++;
                levelPrice = tradable.getPrice(locationOfImplied);
            }
            if (levelPrice != null && levelPrice.compareTo(ibp) == 0) {
                inserted = false;
            }
            if (index < locationOfImplied) {
                return tradable.getPrice(index);
            } else if (index == locationOfImplied) {
                levelPrice = tradable.getPrice(locationOfImplied);
                if (levelPrice != null && levelPrice.compareTo(ibp) == 0) {
                    return manager.createPrice(tradable, ibp.getVolume() + atPrice.getVolume(),
                            ibp.getPrice(), true,
                            ibp.isIndicative(), ibp.getType(),
                            RoundingMode.ROUND_NEAREST);
                }
                return ibp;
            } else if (index > locationOfImplied) {
                if (inserted) {
                    // The inserted implied bid shifts each deeper bid level down by one index.
                    return tradable.getPrice(index - 1);
                }
                return tradable.getPrice(index);
            }
        }
        return null;
    }
}
