package com.peltalor.api.japi;

import com.peltalor.api.Tradable;
import com.peltalor.api.common.NameGenerator;
import com.peltalor.stas.Externals;
import com.peltalor.stas.STASContractDate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

/**
 * The tradable of a strategy contract date: one leg for each of its externals, each leg's tradable
 * looked up in the contracts map by the leg's externals. Its type and categories are those the
 * exchange's externals give for the first leg's main code.
 */
final class StrategyContract extends JTradable implements JStrategy {

    /**
     * This map is shared with the builder, not copied. Tradables added to it later are found when
     * the legs are linked again.
     */
    private final Map<String, JTradable> contracts;
    private final List<JStrategyLeg> legs = new ArrayList<JStrategyLeg>();
    /** The tradables of the legs, in leg order. */
    private final DefaultListModel legModel = new DefaultListModel();
    private final int typeId;
    private final List<StrategyCategory> categories;

    private StrategyContract(JExchange exchange, JCommodity commodity, STASContractDate contract,
            Map<String, JTradable> contracts) throws IOException {
        super(exchange, commodity, contract);
        this.contracts = contracts;
        for (Externals ext : contract.getExternals()) {
            // There is one leg per externals, in their order. Tradables are attached only in
            // linkLegs.
            legs.add(JStrategyLeg.create(ext, null, ext.getStrategyRatio(), true));
        }
        linkLegs();
        // Listed under its first leg's delivery month, where the Strategy tool looks for the
        // strategies of its legs; the contract date's own expiry need be none of theirs.
        JTradable first = legs.get(0).getTradable();
        // If the first leg's tradable is not known yet, the month set by the superclass stays.
        if (first != null) {
            deliveryMonth = first.deliveryMonth;
        }
        ExternalIDMgr ids = ExternalIDMgr.getInstance();
        typeId = ids.getStrategyType(exchange, contract.getExternals());
        categories = Arrays.asList(ids.getStrategyCategories(exchange, typeId));
        // This comes last because registering adds this quote to the deliveryMonth chosen above.
        registerWithFeed();
    }

    static StrategyContract validateArgs(JExchange exchange, JCommodity commodity, STASContractDate contract,
            Map<String, JTradable> contracts) throws IOException {
        return new StrategyContract(exchange, commodity, contract, contracts);
    }

    /**
     * Looks each leg up again, so legs whose contracts came after the strategy find them.
     */
    private void linkLegs() {
        // The model is cleared first so relinking does not append a second copy of each leg. A leg
        // that is still unresolved may add a null entry.
        legModel.clear();
        for (JStrategyLeg leg : legs) {
            leg.link(contracts);
            legModel.addElement(leg.getTradable());
        }
    }

    @Override
    public void onActivated() {
        linkLegs();
    }

    @Override
    protected void registerWithFeed() {
        super.registerWithFeed();
        commodity.addStrategy(this);
        deliveryMonth.addQuote(this);
    }

    @Override
    protected void unregisterFromFeed() {
        super.unregisterFromFeed();
        commodity.removeStrategy(this);
        deliveryMonth.removeQuote(this);
    }

    @Override
    public void setDeliveryMonth(JDeliveryMonth month) {
        deliveryMonth = month;
    }

    @Override
    public void removeExpired() {
        super.removeExpired();
        // Unregistering runs on the Swing event thread, as it does for settlement contracts.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                unregisterFromFeed();
            }
        });
    }

    @Override
    public JStrategyLeg getLeg(int index) {
        return legs.get(index);
    }

    @Override
    public int getLegCount() {
        return legs.size();
    }

    @Override
    public ListModel getLegModel() {
        return legModel;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public boolean isInCategory(StrategyCategory category) {
        return categories.contains(category);
    }

    @Override
    public String getDescription() {
        return getLotSize();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public Type getTradableType() {
        return Type.STRATEGY;
    }

    @Override
    public int getSubtype() {
        return typeId;
    }

    @Override
    public String getLotSize() {
        return NameGenerator.getInstance().describeTradable(exchange.getSession(), this);
    }

    @Override
    public boolean isCompound() {
        return true;
    }

    @Override
    public int getSubObjectCount() {
        return legs.size();
    }

    @Override
    public ArrayList<Tradable> getSubObjects() {
        // A fresh list is made on each call, in leg order. Changing it does not change the legs.
        ArrayList<Tradable> tradables = new ArrayList<Tradable>();
        for (JStrategyLeg leg : legs) {
            tradables.add(leg.getTradable());
        }
        return tradables;
    }

    @Override
    protected String getDefaultDisplayName() {
        return getSymbol2();
    }
}
