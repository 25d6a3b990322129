/*
 * Models a CFD tradable for a commodity on an exchange, created only through the static factory.
 * The constructor registers it with the feed and the commodity's CFD list, and removeExpired later
 * undoes both on the Swing event thread. Its lot size and display-name suffix come from the
 * localized "CFD" resource string, so the name is followed by a space and that string.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Tradable;
import com.peltalor.stas.STASContractDate;

import java.util.AbstractList;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

final class JCfdTradable extends JTradable {

    private static final Logger logger = Logger.getLogger(JCfdTradable.class);
    /**
     * Loaded once when the class initializes; a missing bundle makes class initialization fail,
     * and a missing "CFD" key makes getLotSize and getDefaultDisplayName throw.
     */
    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

    private JCfdTradable(JExchange exchange_, JCommodity commodity, STASContractDate maturity) {
        super(exchange_, commodity, maturity);
        registerWithFeed();
    }

    @Override
    protected void registerWithFeed() {
        super.registerWithFeed();
        commodity.addCfd(this);
    }

    @Override
    protected void unregisterFromFeed() {
        super.unregisterFromFeed();
        commodity.removeCfd(this);
    }

    @Override
    public Type getTradableType() {
        return Type.CFD;
    }

    @Override
    public int getSubtype() {
        return 0;
    }

    @Override
    public String getLotSize() {
        return bundle.getString("CFD"); // NON-NLS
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

    @Override
    protected String getDefaultDisplayName() {
        return getName() + " " + bundle.getString("CFD"); // NON-NLS
    }

    static JTradable validateArgs(JExchange excgh, JCommodity com, STASContractDate maturity) {
        return new JCfdTradable(excgh, com, maturity);
    }

    @Override
    public void removeExpired() {
        super.removeExpired();
        // As in JCashTradable, unregistration runs later on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                unregisterFromFeed();
            }
        });
    }
}
