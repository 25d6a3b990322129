/*
 * Describes a LIFFE basis order request and supplies the order types it is used with. Unlike the
 * other LIFFE specifications, the caller passes the order type in, for example from
 * createBasisOrderType or createEfsOrderType. Those factories build a BasisOrderType or
 * EFSOrderType from the tradable's exchange name. The ISIN code, cash price, methodology and
 * reference number are kept as plain strings beside the BaseOrderSpecification fields.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

public class LiffeBasisOrderSpecification extends BaseOrderSpecification {
    private String isinCode;
    private String cashPrice;
    private String methodology;
    private String refNo;

    /**
     * Secondary price and expiry are always null and display size is always false. The four
     * trailing strings are stored as given, with no null check or parsing.
     */
    public LiffeBasisOrderSpecification(Side buySell, Tradable tradable,
                                        AbstractTradable2 traderAccount,
                                        Order2 orderType, Price price, int numberOfLots, int openClose, String reference,
                                        String isinCode,
                                        String cashPrice,
                                        String methodology,
                                        String refNo) {
        super(
                buySell,
                tradable,
                traderAccount,
                orderType,
                price,
                null, numberOfLots, false, openClose, null, reference);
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

    @Override
    public String toString() {
        final Tradable tradable = getTradable();
        final StringBuffer buffer = new StringBuffer(256);
        // Needs a non-null tradable and trader account. The four basis strings are appended as
        // they are, so a null one prints as null.
        buffer.append("ORDER SPECIFICATION: tradable = ").append(tradable.getFullDisplayName()).append("\n")
                .append("Order type = LIFFE Basis Order, ").append(getSide().toString()).append("\n")
                .append("Account = ").append(getTraderAccount().getFullDisplayName())
                .append("\nPrice: ")
                .append("\nLots = ").append(getLots())
                .append("\nReference: ").append(getReference())
                .append("\nIsin code: ").append(getIsinCode())
                .append("\nCash Price: ").append(getCashPrice())
                .append("\nMethodology: ").append(getMethodology())
                .append("\nRef. No.: ").append(getRefNo());

        return buffer.toString();

    }

    @Override
    public OrderSpecification createOppositeSpecification() {
        // Flips BUY to SELL and any other side to BUY. The same order type object is passed on, so
        // both specifications share one Order2 instance.
        return new LiffeBasisOrderSpecification(getSide() == Side.BUY ? Side.SELL : Side.BUY, getTradable(),
                getTraderAccount(), getOrderType(), getPrice(), getLots(), getOpenClose(), getReference(), getIsinCode(), getCashPrice(), getMethodology(), getRefNo());
    }

    /**
     * Public so callers can build it for the constructor. It is named from the bundle key
     * BasisOrderType, with DEFAULT_PRICE as its only price type, a null expiry status and no-op
     * listener methods.
     */
    public static final class BasisOrderType extends Order2 {
        private static final ResourceBundle bundle = ResourceBundle.getBundle(
                "com.peltalor.api.api_resources");

        public BasisOrderType(String exchangeName) {
            super(bundle.getString("BasisOrderType"), exchangeName, 43,
                    new OrderPriceType[]{OrderPriceType.DEFAULT_PRICE}, 1);
        }

        @Override
        public com.peltalor.api.Order2.ExpiryStatus getExpiryStatus() {
            return null;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener l) {
        }

        @Override
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener l) {
        }

        @Override
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        }
    }

    /**
     * Both factories map a null tradable to an empty exchange name. Otherwise they read the name
     * through the tradable's exchange, which must then be non-null.
     */
    public static EFSOrderType createEfsOrderType(final Tradable tradable) {
        return new EFSOrderType((tradable == null) ? "" : tradable.getExchange().getName());
    }

    public static BasisOrderType createBasisOrderType(final Tradable tradable) {
        return new BasisOrderType((tradable == null) ? "" : tradable.getExchange().getName());
    }

    /**
     * Same shape as BasisOrderType but named from the bundle key EFSOrderType. It holds its own
     * static bundle reference, loaded when this nested class initializes.
     */
    public static final class EFSOrderType extends Order2 {
        private static final ResourceBundle bundle = ResourceBundle.getBundle(
                "com.peltalor.api.api_resources");

        public EFSOrderType(final String exchangeName) {
            super(bundle.getString("EFSOrderType"), exchangeName, 46,
                    new OrderPriceType[]{OrderPriceType.DEFAULT_PRICE}, 1);
        }

        @Override
        public com.peltalor.api.Order2.ExpiryStatus getExpiryStatus() {
            return null;
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener l) {
        }

        @Override
        public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener l) {
        }

        @Override
        public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        }
    }

}
