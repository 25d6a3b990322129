/*
 * Settlement or minute market cash item linked to a future. The constructor checks the link fields
 * and contract type, sets the market type, and keeps the long name as the key of the linked future
 * along with the session identifier. It then adds itself to the commodity's cash items. Each
 * activation while not running looks the future up again by that key through the session's data
 * source. The market type picks both the lot size text and the display name suffix.
 */
package com.peltalor.api.japi;

import com.peltalor.api.CashItem;
import com.peltalor.api.Future;
import com.peltalor.api.Tradable;
import com.peltalor.stas.STASContractDate;
import com.peltalor.util.Preconditions;

import java.util.AbstractList;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

final class SettlementContract extends JTradable implements CashItem {

    private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.api.common.api_common_resources");

    /**
     * 1 for SETTLEMENT contracts and 0 for any other type. getLotSize and the display name treat 0
     * as the minute market.
     */
    private int marketType = 0;

    /**
     * Set on activation. It is null before that, or when the lookup finds nothing.
     */
    private Future linkedFuture;
    private String contractKey;
    private Character sessionCode;

    private SettlementContract(JExchange exg,
                               JCommodity commodity,
                               STASContractDate contract) {
        super(exg, commodity, contract);

        // Runs before registration, so a Preconditions failure raised here keeps the contract out
        // of the commodity's cash items.
        buildPriceBook(contract);
        marketType = contract.getContractType() == STASContractDate.ContractType.SETTLEMENT ? 1 : 0;
        contractKey = contract.getLongName();
        sessionCode = contract.getFirstExternals().getSessionIdentifier();
        registerWithFeed();
    }

    private void buildPriceBook(STASContractDate contract) {
        // All three long link fields must be present and the type must be SETTLEMENT or
        // MINUTE_MARKET. Nothing is built from them here.
        Preconditions.requireNonNull(contract.getLongExchange(), "LinkExchange missing");
        Preconditions.requireNonNull(contract.getLongContract2(), "LinkCommodity missing");
        Preconditions.requireNonNull(contract.getLongContractDate(), "LinkContractDate missing");

        STASContractDate.ContractType type = contract.getContractType();

        Preconditions.checkArgument(
                type == STASContractDate.ContractType.SETTLEMENT ||
                type == STASContractDate.ContractType.MINUTE_MARKET, "Invalid contract type");
    }

    @Override
    protected void registerWithFeed() {
        super.registerWithFeed();
        // Settlement contracts are listed among the commodity's cash items.
        commodity.addCash((CashItem) this);
    }

    @Override
    protected void unregisterFromFeed() {
        super.unregisterFromFeed();
        commodity.removeCash((CashItem) this);
    }

    @Override
    public Type getTradableType() {
        return Type.SETTLEMENT;
    }

    @Override
    public int getSubtype() {
        return marketType;
    }

    @Override
    public String getLotSize() {
        // Any nonzero market type falls through to the settlement text.
        switch (marketType) {
            case 0:
                return "MINUTE MARKET";
            default:
                return "SETTLEMENT MARKET";
        }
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

    public Future getLinkedFuture() {
        return linkedFuture;
    }
    
    @Override
    protected void onActivated() {
        // Runs only when not running. markStarted in finally restores the running state even if
        // the lookup or the cast fails. The future is looked up again on each such activation.
        if (! isRunning()) {
            markStopped();           
            try {
                JSession session = getSession();
                if (session != null) {
                    // A tradable that is not a Future raises ClassCastException, and a missing one
                    // leaves linkedFuture null.
                    linkedFuture = (Future)session.getDataSource().getTradable(
                            contractKey);
                }
            } finally {
                markStarted();
            }
        }
    }

    static JTradable validateArgs(JExchange exg,
                                  JCommodity commodity,
                                  STASContractDate contract) {
        return new SettlementContract(exg, commodity, contract);
    }

    @Override
    protected String getDefaultDisplayName() {
        String name;

        if (getContractMonths() != null)
            name = getContractMonths().getShortDisplayName();
        else
            name = getSymbol2();
        if (marketType == 0)
            name += ' ' + bundle.getString("MinuteMarker");
        else
            name += ' ' + bundle.getString("SettlementMarket");
        // getBuyBook returns the session identifier. When present, the session code text and the
        // character are appended after the market suffix, giving for example the month short name,
        // a space, the MinuteMarker text, a space, then the session part.
        Character session = getBuyBook();
        if (session != null) {
            name += ' ' + bundle.getString("CONTRACT_SESSION_CODE")
                    + session;
        }

        return name;
    }

    @Override
    public void removeExpired() {
        super.removeExpired();
        // Removal from the commodity's cash items is deferred to the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                unregisterFromFeed();
            }
        });
    }

    public Character getBuyBook() {
        return sessionCode;
    }

}
