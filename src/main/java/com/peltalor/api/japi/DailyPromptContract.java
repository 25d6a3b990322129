/*
 * Daily prompt tradable built from contract data sent by the data server. The constructor sets the
 * settlement flag, a prompt type with a link key, and a maturity date parsed from the contract
 * code, then registers with the commodity's daily prompts and the delivery month. On activation, a
 * linked prompt is looked up by that key. When found, this contract adopts its maturity, expiries
 * and delivery month and moves to that month. On expiry it unregisters later, on the Swing event
 * thread.
 */
package com.peltalor.api.japi;

import com.peltalor.api.PromptContract;
import com.peltalor.api.Tradable;
import com.peltalor.stas.Externals;
import com.peltalor.stas.STASContractDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.Date;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

final class DailyPromptContract extends JTradable implements PromptContract {
    private static final Logger logger = Logger.getLogger(DailyPromptContract.class);

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own eight-digit year-month-day
     * parser.
     */
    private static ThreadLocal<SimpleDateFormat> maturityDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected synchronized SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd");
        }
    };

    private String linkKey;
    private Date maturityDate;

    /**
     * Resolved lazily from linkKey and then cached.
     */
    private DailyPromptContract linkedPrompt;
    /**
     * 0 by default and 1 when the main code matches one of the two price book codes. getSubtype
     * returns it.
     */
    private int promptType = 0;
    private boolean settlementFlag;

    private DailyPromptContract(JExchange exg,
                                JCommodity commodity,
                                STASContractDate contract) {
        super(exg, commodity, contract);
        Externals ext = contract.getFirstExternals();

        settlementFlag = isDeliveryFlagged(contract);
        // Only these contracts get a link key, made of the long exchange, long contract and long
        // contract date joined by slashes. It is used later to find the alternate prompt.
        if (buildPriceBook(contract)) {
            promptType = 1;
            linkKey = contract.getLongExchange() + "/" + contract.getLongContract2() +
                      "/" + contract.getLongContractDate();
        }
        String date = ext.getContractCode();
        try {
            // A contract code that does not parse leaves maturityDate null and expiryDate
            // unchanged, and nothing is logged.
            maturityDate = maturityDateFormat.get().parse(date);
            expiryDate = maturityDate;
        } catch (ParseException pe) {}

        registerWithFeed();
    }

    private boolean buildPriceBook(STASContractDate contract) {
        String mainCode = contract.getFirstExternals().getMainCode();

        // Exact, case-sensitive match on the two main codes. A null main code throws
        // NullPointerException.
        return mainCode.equals("Fr") || mainCode.equals("R");
    }

    private boolean isDeliveryFlagged(STASContractDate contract) {
        return contract.getFirstExternals().isFuture();
    }

    @Override
    protected void registerWithFeed() {
        super.registerWithFeed();
        commodity.addDailyPrompt(this);
        deliveryMonth.addInstrument(this);
    }

    @Override
    protected void unregisterFromFeed() {
        super.unregisterFromFeed();
        commodity.removeDailyPrompt(this);
        deliveryMonth.removeInstrument(this);
    }

    @Override
    public Type getTradableType() {
        return Type.DAILY_PROMPTS;
    }

    @Override
    public int getSubtype() {
        return promptType;
    }

    @Override
    public String getLotSize() {
        return "PROMPT";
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

    static DailyPromptContract validateArgs(JExchange exg,
                                  JCommodity commodity,
                                  STASContractDate contract) {
        return new DailyPromptContract(exg, commodity, contract);
    }

    @Override
    protected void onActivated() {
        // Runs only when not already running. markStarted sits in finally so the running state is
        // restored even if the lookup or the cast throws.
        if (! isRunning()) {
            markStopped();
            try {
                // getAlternatePrompt clears linkKey once the link resolves, so the month move
                // happens on one activation only. An unresolved key is tried again on the next
                // activation.
                if (linkKey != null) {
                    DailyPromptContract dpm = (DailyPromptContract)getAlternatePrompt();
                    if (dpm != null) {
                        expiryDate = dpm.getMaturityDate();
                        lastTradingDate = dpm.getExpiries();
                        // The old month is kept so this contract can be removed from it after the
                        // switch and added to the new one.
                        JDeliveryMonth mon = deliveryMonth;
                        deliveryMonth = (JDeliveryMonth)dpm.getContractMonths();
                        mon.removeInstrument(this);
                        deliveryMonth.addInstrument(this);
                    }
                }
            } finally {
                markStarted();
            }
        }
    }

    @Override
    public PromptContract getAlternatePrompt() {
        // Looks the key up through the session's data source until a DailyPromptContract is found.
        // A different tradable or no result leaves the key for another try.
        if (linkedPrompt == null && linkKey != null) {
            Tradable contract = exchange.getSession().getDataSource().getTradable(linkKey);
            if ((contract != null) && (contract instanceof DailyPromptContract)) {
                linkedPrompt = (DailyPromptContract)contract;
                linkKey = null;
            }
        }
        return linkedPrompt;
    }

    private Date getMaturityDate() {
        return maturityDate;
    }

    @Override
    public boolean isSameAs(PromptContract key) {
        if (key == this) {
            return true;
        }
        if (key instanceof DailyPromptContract) {
            DailyPromptContract dp = (DailyPromptContract)key;

            // A link in either direction counts as the same contract, and both sides may trigger
            // their lazy lookups.
            return dp.getAlternatePrompt() == this || getAlternatePrompt() == dp;
        }

        return false;
    }

    @Override
    protected String getDefaultDisplayName() {
        return getSymbol2();
    }

    /*
     * Remove contract from feed model upon expiry.
     */
    @Override
    public void removeExpired() {
        super.removeExpired();
        // Unregistering is deferred to the Swing event thread, after the superclass has handled
        // expiry.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                unregisterFromFeed();
            }
        });
    }

    @Override
    public String toString() {
        return getShortDisplayName();
    }
}
