/*
 * Models a cash tradable for a commodity on an exchange, created only through the static factory.
 * Construction registers it with the feed and adds it to the commodity's cash list. removeExpired
 * does the base expiry work and then reverses both registrations on the Swing event thread. It
 * reports no subtype and no sub-objects, and uses the second symbol as its default display name.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Tradable;
import com.peltalor.api.TradableProduct;
import com.peltalor.api.common.NameGenerator;
import com.peltalor.stas.STASContractDate;

import java.util.AbstractList;

import javax.swing.SwingUtilities;

final class JCashTradable extends JTradable implements TradableProduct {

    private JCashTradable(JExchange exchange, JCommodity commodity, STASContractDate maturity) {
        super(exchange, commodity, maturity);
        registerWithFeed();
    }

    /**
     * Calls the base registration first and then records itself in the commodity;
     * unregisterFromFeed undoes both steps in the same order.
     */
    @Override
    protected void registerWithFeed() {
        super.registerWithFeed();
        commodity.addCashTradable(this);
    }

    @Override
    protected void unregisterFromFeed() {
        super.unregisterFromFeed();
        commodity.removeCashTradable(this);
    }

    @Override
    protected String getDefaultDisplayName() {
        return getSymbol2();
    }

    @Override
    public Tradable.Type getTradableType() {
        return Tradable.Type.CASH;
    }

    @Override
    public String getLotSize() {
        return NameGenerator.getInstance().describeTradable(exchange.getSession(), this);
    }

    @Override
    public int getSubtype() {
        return 0;
    }

    @Override
    public boolean isCompound() {
        return false;
    }

    @Override
    public int getSubObjectCount() {
        return 0;
    }

    @Override
    public AbstractList<Tradable> getSubObjects() {
        return null;
    }

    static JCashTradable validateArgs(JExchange excgh, JCommodity com, STASContractDate md) {
        return new JCashTradable(excgh, com, md);
    }

    @Override
    public void removeExpired() {
        super.removeExpired();
        // invokeLater defers the unregistration to the event dispatch thread, so it runs after
        // removeExpired has returned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                unregisterFromFeed();
            }
        });
    }
}
