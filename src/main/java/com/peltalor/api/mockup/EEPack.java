/*
 * Models a pack strategy of four futures whose quote is derived from the legs' quotes. The
 * constructor stores the legs in order and takes the expiry from the first, and calculatePrice
 * reads them back by that position.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Price;

public class EEPack extends EEStrategy {
    
    public EEPack(String id, EESession session, EEFuture f1, EEFuture f2, EEFuture f3, EEFuture f4) {
        super(id, session);
        expiryDate = f1.getExpiryDate();
        futures.add(f1);
        futures.add(f2);
        futures.add(f3);
        futures.add(f4);
    }

    /**
     * Sums the four leg prices of one type and gives the result the smallest leg volume: legs at
     * 95.10, 95.20, 95.30 and 95.40 with volumes 5, 3, 8 and 4 give 381.00 for 3.
     */
    protected Price calculatePrice(int pricetype) {
        EEFuture f1 = (EEFuture) futures.get(0);
        EEFuture f2 = (EEFuture) futures.get(1);
        EEFuture f3 = (EEFuture) futures.get(2);
        EEFuture f4 = (EEFuture) futures.get(3);

        Price p1 = f1.getPrice(pricetype);
        Price p2 = f2.getPrice(pricetype);
        Price p3 = f3.getPrice(pricetype);
        Price p4 = f4.getPrice(pricetype);

        // If any leg has no price of this type, there is no pack price.
        if (p1 == null || p2 == null || p3 == null || p4 == null) {
            return null;
        }

        int min = p1.getVolume();
        if (min > p2.getVolume()) {
        	min = p2.getVolume();
        }
        if (min > p3.getVolume()) {
        	min = p3.getVolume();
        }
        if (min > p4.getVolume()) {
        	min = p4.getVolume();
        }

        double price = p1.getPrice() + p2.getPrice() + p3.getPrice() + p4.getPrice();

        // Tick size and ticks per point come from the first leg only.
        return new EEDecimalPrice(price, f1.getTickSize(), f1.getTicksPerPoint(), min, pricetype);

    }

    public String getShortDisplayName() {
        return super.getDate() + " PCK";
    }

    public int getSubtype() {
        return 26;
    }

    public String getLotSize() {
        return "Pack";
    }

}
