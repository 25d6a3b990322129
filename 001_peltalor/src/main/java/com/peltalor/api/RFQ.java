/*
 * Holds one request for quote as a read-only record: the tradable, price, old volume and time,
 * plus a type and side. Values are set only through the two constructors and exposed through
 * getters.
 */
package com.peltalor.api;

import java.util.Date;

public class RFQ {

    public enum Type {
        NORMAL,
        INDICATIVE,
        TRADABLE
    };

    public enum Side {
        NONE,
        BID,
        OFFER,
        TWOSIDED,
        CROSS
    }

    private Tradable tradable;
    private Price price;
    private int oldVolume;
    private Date time;
    /**
     * The four-argument constructor leaves these initial values, so such an RFQ reports NORMAL
     * type and NONE side.
     */
    private RFQ.Type type = RFQ.Type.NORMAL;
    private RFQ.Side side = RFQ.Side.NONE;

    public RFQ(Tradable tradable, Price price, int oldVolume, Date time) {
        this.tradable = tradable;
        this.price = price;
        this.oldVolume = oldVolume;
        this.time = time;
    }

    /**
     * Stores type and side exactly as passed, so a null here replaces the defaults with null.
     */
    public RFQ(Tradable tradable, Price price, int oldVolume, Date time, Type type, Side side) {
        this.tradable = tradable;
        this.price = price;
        this.oldVolume = oldVolume;
        this.time = time;
        this.type = type;
        this.side = side;
    }

    public int getOldVolume() {
        return oldVolume;
    }

    public Price getPrice() {
        return price;
    }

    public Date getTime() {
        return time;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public Type getType() {
        return type;
    }

    public RFQ.Side getSide() {
        return side;
    }
}
