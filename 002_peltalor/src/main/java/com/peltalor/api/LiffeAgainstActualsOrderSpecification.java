/*
 * Describes a LIFFE against-actuals order request. It is a BaseOrderSpecification whose order type
 * is a private AgainstActualsOrderType named from the tradable's exchange, plus bid and offer user
 * names kept here. The constructor fixes secondary price and expiry to null and display size to
 * false. createOppositeSpecification rebuilds the same request with the side flipped.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

public class LiffeAgainstActualsOrderSpecification extends BaseOrderSpecification  {
    private String bidUser;
    private String offerUser;
    public LiffeAgainstActualsOrderSpecification(Side buySell, Tradable tradable,
                                                 AbstractTradable2 traderAccount, Price price, int numberOfLots,
                                                 int openClose, String reference, String bidUser, String offerUser) {
        // A null tradable is accepted here and gives an empty exchange name, so construction does
        // not fail on it.
        super(
                buySell,
                tradable,
                traderAccount,
                new AgainstActualsOrderType((tradable == null) ? "" : tradable.getExchange().getName()),
                price,
                null, numberOfLots, false, openClose, null, reference);
        this.bidUser = bidUser;
        this.offerUser = offerUser;
    }

    public String getBidUser() {
        return bidUser;
    }

    public String getOfferUser() {
        return offerUser;
    }

    @Override
    public String toString() {
        final Tradable tradable = getTradable();
        final StringBuffer buffer = new StringBuffer(256);
        // Unlike the constructor, this dereferences the tradable and the trader account, so both
        // must be non-null or a NullPointerException is thrown.
        buffer.append("ORDER SPECIFICATION: tradable = ").append(tradable.getFullDisplayName()).append("\n")
                .append("Order type = LIFFE Against Actuals Order, ").append(getSide().toString()).append("\n")
                .append("Account = ").append(getTraderAccount().getFullDisplayName())
                .append("\nPrice: ")
                .append("\nLots = ").append(getLots())
                .append("\nReference: ").append(getReference())
                .append("\nBid User = ").append(getBidUser())
                .append("\nOffer User = ").append(getOfferUser());

        return buffer.toString();

    }

    @Override
    public OrderSpecification createOppositeSpecification() {
        // BUY becomes SELL and any other side becomes BUY. All other values, including both users,
        // are copied unchanged, and a fresh order type is built from the same tradable.
        return new LiffeAgainstActualsOrderSpecification(getSide() == Side.BUY ? Side.SELL : Side.BUY, getTradable(),
                getTraderAccount(), getPrice(), getLots(), getOpenClose(), getReference(), getBidUser(), getOfferUser());
    }

    /**
     * Its display name comes from the bundle key AgainstActualsOrderType, and DEFAULT_PRICE is its
     * only price type. getExpiryStatus returns null and the listener methods are empty, so added
     * listeners never receive events. A missing bundle or key fails with MissingResourceException.
     */
    private static final class AgainstActualsOrderType extends Order2 {

        private static final ResourceBundle bundle = ResourceBundle.getBundle(
                "com.peltalor.api.api_resources");

        public AgainstActualsOrderType(final String exchangeName) {
            super(bundle.getString("AgainstActualsOrderType"), exchangeName, 45,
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
