/*
 * Describes a LIFFE block order request between the trader's account and a counterpart account,
 * each with its own open/close flag and reference. One constructor takes a Strategy with per-leg
 * prices and the other takes a single tradable. Both set the order type through
 * createBlockOrderType. createOppositeSpecification swaps the two parties, so the counterpart's
 * request can be produced from the trader's one.
 */
package com.peltalor.api;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

public class LiffeBlockOrderSpecification extends BaseOrderSpecification {
    protected AbstractTradable2 counterpartAccount;
    protected int counterpartOpenClose;
    protected String counterpartRef;
    /**
     * Null when built from the single-tradable constructor; getLegPrices and toString both handle
     * that case.
     */
    protected ArrayList<Price> legPrices;

    public LiffeBlockOrderSpecification(Side buySell, Strategy strategy,
                                        AbstractTradable2 traderAccount, AbstractTradable2 traderAccountCounterpart,
                                        Price strategyPrice, ArrayList<Price> legPrices, int numberOfLots, int openClose,
                                        int openCloseCounterpart,
                                        String reference, String refCounterpart) {
        // Strategy is passed where a Tradable is expected, so the order type takes its exchange
        // name from the strategy itself.
        super(
                buySell,
                strategy,
                traderAccount,
                createBlockOrderType(strategy),
                strategyPrice,
                null, numberOfLots, false, openClose, null, reference);
        this.legPrices = legPrices;
        this.counterpartAccount = traderAccountCounterpart;
        this.counterpartOpenClose = openCloseCounterpart;
        this.counterpartRef = refCounterpart;
    }

    public LiffeBlockOrderSpecification(Side buySell, Tradable tradable,
                                        AbstractTradable2 traderAccount, AbstractTradable2 traderAccountCounterpart,
                                        Price price, int numberOfLots, int openClose, int openCloseCounterpart,
                                        String reference, String refCounterpart) {
        super(
                buySell,
                tradable,
                traderAccount,
                createBlockOrderType(tradable),
                price,
                null, numberOfLots, false, openClose, null, reference);
        this.counterpartAccount = traderAccountCounterpart;
        this.counterpartOpenClose = openCloseCounterpart;
        this.counterpartRef = refCounterpart;
    }


    public AbstractTradable2 getCounterpartAccount() {
        return counterpartAccount;
    }

    public int getCounterpartOpenClose() {
        return counterpartOpenClose;
    }

    public String getCounterpartRef() {
        return counterpartRef;
    }

    public ArrayList<Price> getLegPrices() {
        // Returns the stored list itself, not a copy, so a caller's changes affect this
        // specification. When the list is unset, a new empty list is returned on each call.
        return (legPrices != null) ? legPrices : new ArrayList<Price>();
    }

    @Override
    public String toString() {
        final Tradable tradable = getTradable();
        final StringBuffer buffer = new StringBuffer(256);
        // The counterpart account is dereferenced too, so it must be non-null along with the
        // tradable and the trader account.
        buffer.append("ORDER SPECIFICATION: tradable = ").append(tradable.getFullDisplayName()).append("\n")
                .append("Order type = LIFFE Block Order, ").append(getSide().toString()).append("\n")
                .append("Account = ").append(getTraderAccount().getFullDisplayName())
                .append("\nCounterpart Account = ").append(getCounterpartAccount().getFullDisplayName());
        // With leg prices, each one is listed by index in place of the single price line. For two
        // legs this gives the lines Price for leg 0: and Price for leg 1:, each followed by that
        // Price's string form.
        if (legPrices == null) {
            buffer.append("\nPrice: ");
        } else {
            for (int i = 0; i < legPrices.size(); i++) {
                buffer.append("\nPrice for leg ").append(i).append(":").append(legPrices.get(i));
            }
        }
        buffer.append("\nLots = ").append(getLots());
        buffer.append("\nReference: ").append(getReference())
                .append("\nCounterpart reference: ").append(getCounterpartRef());

        return buffer.toString();

    }

    @Override
    public OrderSpecification createOppositeSpecification() {
        // Swaps account, open/close flag and reference between the two parties, and flips BUY to
        // SELL and other sides to BUY. For account A, flag 1, ref R1 against B, 2, R2, the result
        // has B, 2, R2 against A, 1, R1. It uses the single-tradable constructor, so leg prices
        // are not carried over.
        return new LiffeBlockOrderSpecification(getSide() == Side.BUY ? Side.SELL : Side.BUY, getTradable(),
                getCounterpartAccount(), getTraderAccount(), getPrice(), getLots(), getCounterpartOpenClose(), getOpenClose(), getCounterpartRef(), getReference());
    }

    /**
     * Public factory for the private BlockOrderType; a null tradable gives an empty exchange name.
     */
    public static BlockOrderType createBlockOrderType(final Tradable tradable) {
        return new BlockOrderType((tradable == null) ? "" : tradable.getExchange().getName());
    }

    /**
     * Named from the bundle key BlockOrderType with DEFAULT_PRICE as its only price type. Its
     * expiry status is null and its listener methods do nothing.
     */
    private static final class BlockOrderType extends Order2 {
        private static final ResourceBundle bundle = ResourceBundle.getBundle(
                "com.peltalor.api.api_resources");

        public BlockOrderType(String exchangeName) {
            super(bundle.getString("BlockOrderType"), exchangeName, 44,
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
