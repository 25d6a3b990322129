/*
 * Spot FX tradable kept in its commodity's spot FX list, with no delivery month involved. Its
 * default display name is the name and symbol2 joined by a slash. The short name is looked up from
 * that through the session translator, falling back to the default when no translation is found.
 * On expiry it leaves the commodity's list on the Swing event thread.
 */
package com.peltalor.api.japi;

import com.peltalor.api.Instrument2;
import com.peltalor.api.Tradable;
import com.peltalor.stas.STASContractDate;

import java.util.AbstractList;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/*
 * Implements cash FX.
 */
final class FxSpotContract extends JTradable implements Instrument2 {
    private static final Logger logger =
            Logger.getLogger(FxSpotContract.class);

    protected static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");


    private FxSpotContract(JExchange exg,
                        JCommodity commodity,
                        STASContractDate contract) {
        super(exg, commodity, contract);
        registerWithFeed();
    }

    @Override
    protected void registerWithFeed() {
        super.registerWithFeed();
        // Only the commodity's spot FX list is updated here; no delivery month is registered.
        commodity.addSpotFx(this);

    }

    @Override
    protected void unregisterFromFeed() {
        super.unregisterFromFeed();
        commodity.removeSpotFx(this);
    }

    @Override
    public String getShortDisplayName() {
        String prop = exchange.getSession().getTranslator().getShortName(getDefaultDisplayName());
        return prop == null ? getDefaultDisplayName() : prop;
    }

    @Override
    protected String getDefaultDisplayName() {
        return getName() + "/" + getSymbol2();
    }

    @Override
    public Type getTradableType() {
        return Type.SPOT_FX;
    }

    @Override
    public int getSubtype() {
        // Spot FX has a single subtype, always 0.
        return 0;
    }

    @Override
    public String getLotSize() {
        return bundle.getString("FxSpot");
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
        // Callers get null rather than an empty list, matching a sub-object count of 0.
        return null;
    }

    /**
     * Creates a spot FX contract.
     *
     * @param exg the Exchange that this instance belongs to
     * @param commodity the Commodity that this instance belongs to
     * @param contract contract data received from the data server
     *
     * @return initialised instance
     */
    static JTradable validateArgs(JExchange exg,
                                  JCommodity commodity,
                                  STASContractDate contract) {
        return new FxSpotContract(exg, commodity, contract);
    }

    /*
     * Remove contract from feed model upon expiry.
     */
    @Override
    public void removeExpired() {
        super.removeExpired();
        // Deferred to the Swing event thread, so the commodity list changes there after the
        // superclass has handled expiry.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                unregisterFromFeed();
            }
        });
    }
}
