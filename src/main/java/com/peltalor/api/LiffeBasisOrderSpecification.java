/*
 * Describes a LIFFE basis order: an extended order spec with no stop price, trailing flag or
 * expiry date, plus four strings fixed at construction (ISIN code, cash price, methodology,
 * reference number). Unlike the block and against actuals specs, the caller supplies the order
 * type. The static getBasisOrderType and getEFSOrderType factories build one from a tradable's
 * exchange name. isValid checks type, price, tradable and lot count, and
 * getOpposingOrderSpecification mirrors the spec onto the other side.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

/**
 * Liffe Basis Order Specification
 *
 */
public class LiffeBasisOrderSpecification extends ExtendedOrderSpecification {

    private String isinCode;
    private String cashPrice;
    private String methodology;
    private String refNo;

    public LiffeBasisOrderSpecification(
            Side buySell,
            Tradable tradable,
            TraderAccount traderAccount,
            OrderType orderType,
            Price price,
            int lots,
            int openClose,
            String reference,
            String isinCode,
            String cashPrice,
            String methodology,
            String refNo)
    {
        // Stop price, trailing flag and expiry date are fixed as null, false and null. The given
        // order type may be null, which isValid then rejects.
        super(buySell, tradable, traderAccount, orderType, price, null, lots, false,
              openClose, null, reference);

        this.isinCode = isinCode;
        this.cashPrice = cashPrice;
        this.methodology = methodology;
        this.refNo = refNo;
    }

    public String getIsinCode() {
        return isinCode;
    }

    public String getCashPrice() {
        return cashPrice;
    }

    public String getMethodology() {
        return methodology;
    }

    public String getRefNo() {
        return refNo;
    }

    /**
     * Dereferences the tradable and account without checks, so a null tradable throws here; the
     * Price line prints only its label.
     */
    public String toString() {
        Tradable tradable = getTradable();
        StringBuffer buf = new StringBuffer(256);

        buf.append("ORDER SPECIFICATION: tradable = "+tradable.getFullDisplayName()+"\nOrder type = LIFFE Basis Order"
                    +", "+getBuySell().toString());
        buf.append("\nAccount = "+getTraderAccount().getFullDisplayName());
        buf.append("\nPrice: ");
        buf.append("\nLots = "+getLots());
        buf.append("\nReference: "+getReference());
        buf.append("\nIsin code: "+getIsinCode());
        buf.append("\nCash Price: "+getCashPrice());
        buf.append("\nMethodology: "+getMethodology());
        buf.append("\nRef. No.: "+getRefNo());

        return buf.toString();
    }

    /**
     * The checks run in this order so that getOrderType is known to be non-null before
     * getNumVolumesReqd is called. For example, a type needing 1 volume rejects 0 lots and accepts
     * 1.
     */
    public boolean isValid() {
        if (getOrderType() == null) {
            return false;
        }
        if (getPrice() == null) {
            return false;
        }
        if (getTradable() == null) {
            return false;
        }
        if (getLots() < getOrderType().getNumVolumesReqd()) {
            return false;
        }
        return true;
    }

    /*
    * The opposing Order Specification is on the other side (buy/sell) with all other values kept
    */
    public OrderSpecification getOpposingOrderSpecification() {

        // Only the side flips, BUY to SELL and anything else to BUY; the same order type object is
        // reused rather than rebuilt.
        LiffeBasisOrderSpecification orderSpec = new LiffeBasisOrderSpecification(getBuySell() == Side.BUY ? Side.SELL : Side.BUY,
                                                getTradable(),
                                                getTraderAccount(),
                                                getOrderType(),
                                                getPrice(),
                                                getLots(),
                                                getOpenClose(),
                                                getReference(),
                                                getIsinCode(),
                                                getCashPrice(),
                                                getMethodology(),
                                                getRefNo());

        return orderSpec;
    }

    /**
     * Private order type for basis orders. Its label comes from the bundle key BasisOrderType, its
     * expiry status is null, and its listener methods do nothing.
     */
    private final static class BasisOrderType extends OrderType {

        /**
         * Each private order type holds its own static reference to the api_resources bundle,
         * loaded when that class is initialised.
         */
        final private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

        public BasisOrderType(String exchangeName) {
            super(bundle.getString("BasisOrderType"), exchangeName,43,
                  new OrderPriceType[] { OrderPriceType.DEFAULT_PRICE }, 1);
        }

        public ExpiryStatus getExpiryStatus() {
            return null;
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
        }

        public void addPropertyChangeListener(java.lang.String name, final PropertyChangeListener l) {
        }

        public void removePropertyChangeListener(final PropertyChangeListener l) {
        }

        public void removePropertyChangeListener(String name, final PropertyChangeListener l) {
        }
    }

    /**
     * Same shape as BasisOrderType but with the EFSOrderType label and its own number; only
     * getEFSOrderType creates it.
     */
    private final static class EFSOrderType extends OrderType {

        final private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.api_resources");

        public EFSOrderType(String exchange) {
            super(bundle.getString("EFSOrderType"), exchange, 46,
                  new OrderPriceType[] { OrderPriceType.DEFAULT_PRICE }, 1);
        }

        public ExpiryStatus getExpiryStatus() {
            return null;
        }

        public void addPropertyChangeListener(PropertyChangeListener l) {
        }

        public void addPropertyChangeListener(java.lang.String name, final PropertyChangeListener l) {
        }

        public void removePropertyChangeListener(final PropertyChangeListener l) {
        }

        public void removePropertyChangeListener(String name, final PropertyChangeListener l) {
        }
    }

    /**
     * A public method returning a private class, so outside callers can only hold the result as an
     * OrderType. A null tradable gives an empty exchange name.
     */
    public static EFSOrderType getEFSOrderType(Tradable tradable) {
        return new EFSOrderType(tradable == null ? "" : tradable.getExchange().getName());
    }
    /**
     * @param tradable
     * @return Basis order type for the tradable's exchange.
     */
    public static BasisOrderType getBasisOrderType(Tradable tradable) {
        // Builds a new instance on each call; pass the result as the orderType constructor
        // argument to make a basis spec.
        return new BasisOrderType(tradable == null ? "" : tradable.getExchange().getName());
    }
}
