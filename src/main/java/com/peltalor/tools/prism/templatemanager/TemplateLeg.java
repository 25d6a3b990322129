/*
 * Holds the editable settings of one prism template leg; most setters check ranges and mark the
 * leg dirty. A leg is built in one of three ways: with defaults for a new tradable, from an
 * existing PrismStrategyLeg, or as a copy of another leg. The last two look up the tradable by
 * exchange code through the session's data source. toPrismLeg turns the settings back into a
 * PrismStrategyLeg and fills some null values with defaults. Order type is kept as an index into
 * parallel string and code arrays.
 */
package com.peltalor.tools.prism.templatemanager;

import com.peltalor.api.AbstractTradable2;
import com.peltalor.api.ConfigurableStrategy;
import com.peltalor.api.PrismConstants;
import com.peltalor.api.PrismStrategyLeg;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.context.SessionContext;
import com.peltalor.generalgui.ui.settings.GUISettings;

/**
 * TemplateLeg represents one leg in a prism template within the template
 * manager UI. It is also used to create prism strategy legs from templates.
 */
public class TemplateLeg {
    public static final String BUY = "Buy";
    public static final String SELL = "Sell";

    /**
     * The only choice offered for a principal leg; LegTable swaps this list, or the Limit and
     * Market list below, into its order-type editor for each row.
     */
    public static final String [] PRINCIPAL_ORDER_TYPE_STRINGS =
    {"Limit"};

    public static final String [] SHADOW_ORDER_TYPE_STRINGS =
    {"Limit", "Market"};

    /**
     * Positions match ORDER_TYPES and the *_INDEX constants, and a string's position is the value
     * orderTypeIndex stores.
     */
    public static final String [] ORDER_TYPE_STRINGS =
    {"Limit", "Stop", "Market"};

    /**
     * whether the leg has been changed
     */
    private boolean dirty = true;

    /**
     * <code>principal</code> boolean marking whether this leg is the principal
     * leg
     */
    private Boolean principal;

    /**
     * <code>buySell</code> side of the leg, buy or sell
     */
    private Side buySell;

    /**
     * int expressing ratio to the principal
     */
    private Integer volumeRatio;

    /**
     * <code>roundingPreference</code> volume rounding preference
     */
    private PrismConstants.VolumeRounding roundingPreference;

    /**
     * <code>priceRatio</code> floating point factor to apply to principal price
     */
    private Double priceRatio;

    /**
     * <code>hotZoneRecalc</code> hot zone recalculation setting
     */
    private Integer hotZoneRecalc;

    /**
     * <code>coldZoneRecalc</code> cold zone recalculation setting
     */
    private Integer coldZoneRecalc;

    /**
     * <code>volumeProtection</code> volume protection setting
     */
    private Integer volumeProtection;

    /**
     * index into ORDER_TYPE_STRINGS and ORDER_TYPES
     */
    private int orderTypeIndex;

    /**
     * offset in ticks
     */
    private Integer offsetTicks;

    /**
     * Whether the leg uses implied prices or not
     */
    private Boolean usesImplied;

    /**
     * <code>tradable</code> the tradable selected
     */
    private Tradable tradable;

    /**
     * Tradable Exchange Code for the tradable selected
     */
    private String tradableCode;

    /**
     * Trader Account selected for the leg
     */
    private AbstractTradable2 traderAccount;

    /**
     * Stays 0 for legs built from a tradable until setLegNumber is called; the other two
     * constructors take it from their source.
     */
    private int legNumber;

    /**
     * order types
     */
    public static final int LIMIT_INDEX = 0, STOP_INDEX = 1, MARKET_INDEX = 2;
    /**
     * Wire codes parallel to ORDER_TYPE_STRINGS: Limit is 2, Stop is 5 and Market is 1.
     */
    private static final int [] ORDER_TYPES = {2, 5, 1};

    /**
     * Template leg Constructor taking tradable and the parent template. This
     * sets the fields to defaults.
     * @param parent the parent template
     * @param tradable the tradable of the leg
     */
    public TemplateLeg(final PrismTemplate parent, final Tradable tradable) {
        // Both flags are fixed here, with no setter. The account comes from the contract settings
        // for this tradable, which must be non-null because its exchange code is read;
        // resetDefaults then fills every other setting.
        principalSet = parent.getStrategy() != null;
        templateFlag = parent.isRemovable();
        this.tradable = tradable;
        tradableCode = tradable.getExchangeCode();
        traderAccount = GUISettings.getContractSettings()
        .getAccount(tradable);
        resetDefaults();
    }

    /**
     * Creates a leg from an existing prism strategy leg.
     * @param parent parent template
     * @param leg underlying leg type to use
     */
    public TemplateLeg(PrismTemplate parent, PrismStrategyLeg leg) {
        principalSet = parent.getStrategy() != null;
        templateFlag = parent.isRemovable();
        principal = leg.isPrincipal();
        tradable = SessionContext.getSessionContext().getSession()
        .getDataSource().getTradable(
                leg.getTradableCode());
        // Fails at once when the session doesn't know the leg's code, so a leg built this way
        // always has a tradable.
        if (tradable == null) {
            throw new IllegalArgumentException(leg.getTradableCode()
                    + " could not be found");
        }
        tradableCode = tradable.getExchangeCode();
        buySell = leg.getBuySell();
        volumeRatio = leg.getVolumeRatio();
        roundingPreference = leg.getRoundingPreference();
        priceRatio = leg.getPriceRatio();
        hotZoneRecalc = leg.getHotZoneRecalc();
        coldZoneRecalc = leg.getColdZoneRecalc();
        volumeProtection = leg.getVolumeProtection();
        final int orderType = leg.getOrderType();
        // Maps codes back to indexes: 2 gives Limit, 5 gives Stop, and any other code, such as 1,
        // gives Market.
        orderTypeIndex = orderType == 2 ? 0 : orderType == 5 ? 1 : 2;
        offsetTicks = leg.getOffsetTicks();
        usesImplied = leg.getUsesImplied();
        legNumber = leg.getLegNumber();
        traderAccount = (AbstractTradable2) leg.getTraderAccount();
    }

    /**
     * copy constructor to create a copy of the given leg
     * @param from object
     */
    public TemplateLeg(final TemplateLeg from) {
        // A copy never reports a parent strategy and always carries templateFlag true, whatever
        // the source had; dirty is copied, so a copy of a clean leg starts clean.
        principalSet = false;
        templateFlag = true;
        buySell = from.buySell;
        coldZoneRecalc = from.coldZoneRecalc;
        dirty = from.dirty;
        hotZoneRecalc = from.hotZoneRecalc;
        usesImplied = from.usesImplied;
        offsetTicks = from.offsetTicks;
        orderTypeIndex = from.orderTypeIndex;
        priceRatio = from.priceRatio;
        principal = from.principal;
        roundingPreference = from.roundingPreference;
        volumeProtection = from.volumeProtection;
        volumeRatio = from.volumeRatio;
        tradableCode = from.tradableCode;
        // The tradable is looked up again by code rather than shared, and can be null if the
        // session no longer has it.
        tradable = SessionContext.getSessionContext().getSession()
        .getDataSource().getTradable(
                tradableCode);
        legNumber = from.legNumber;
        // The account object is shared with the source leg by reference.
        traderAccount = from.traderAccount;
    }

    public int getLegNumber() {
        return legNumber;
    }

    public void setLegNumber(int legNumber) {
        this.legNumber = legNumber;
    }

    /**
     * <code>templateFlag</code> flag taken from the parent template
     */
    private final boolean templateFlag;

    /**
     * <code>principalSet</code> whether the parent template has a strategy
     */
    private final boolean principalSet;

    public boolean isPrincipalSet() {
        return principalSet;
    }

    /**
     * The defaults are the buy side, a ratio, recalc and volume protection of 1 each, a Limit
     * order and no offset; principal and implied come from PrismConstants.
     */
    private void resetDefaults() {
        principal = PrismConstants.DEFAULT_PRINCIPAL;
        buySell = Side.BUY;
        volumeRatio = 1;
        roundingPreference = PrismConstants.VolumeRounding.Default;
        priceRatio = 1.0D;
        hotZoneRecalc = 1;
        coldZoneRecalc = 1;
        volumeProtection = 1;
        orderTypeIndex = LIMIT_INDEX;
        offsetTicks = 0;
        usesImplied = PrismConstants.DEFAULT_IMPLIED;
    }

    public Tradable getTradable() {
        return tradable;
    }

    public Boolean getPrincipal() {
        return principal;
    }

    /**
     * Ignored for ConfigurableStrategy tradables, which leaves principal and dirty unchanged.
     */
    public void setPrincipal(Boolean principal) {
        if (tradable instanceof ConfigurableStrategy) {
            return;
        }
        this.principal = principal;
        dirty = true;
    }

    public Side getBuySell() {
        return buySell;
    }

    public void setBuySell(Side buySell) {
        this.buySell = buySell;
        dirty = true;
    }

    public Integer getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Integer volumeRatio) {
        this.volumeRatio = volumeRatio;
        dirty = true;
    }

    public String getRoundingPreference() {
        return roundingPreference.toString();
    }

    /**
     * Parses with Enum.valueOf, so it needs the exact constant name; an unknown name throws
     * IllegalArgumentException and null throws NullPointerException, and in both cases the old
     * value stays.
     */
    public void setRoundingPreference(String roundingPreference) {
        this.roundingPreference = PrismConstants.VolumeRounding.valueOf(roundingPreference);
        dirty = true;
    }

    public Double getPriceRatio() {
        return priceRatio;
    }

    /**
     * Null is stored as is; any other ratio must lie from 0.01 to 100000 inclusive, so 0.005
     * throws while 0.01 and 100000 pass. On a throw, the old value and dirty flag are kept.
     */
    public void setPriceRatio(Double priceRatio) throws IllegalArgumentException {
        if (priceRatio != null) {
            if (priceRatio > 100000) {
                throw new IllegalArgumentException("Bad Price Ratio " + priceRatio);
            }
            if (priceRatio < 0.01) {
                throw new IllegalArgumentException("Bad Price Ratio " + priceRatio);
            }
        }
        this.priceRatio = priceRatio;
        dirty = true;
    }

    public Integer getHotZoneRecalc() {
        return hotZoneRecalc;
    }

    /**
     * Null is stored as is; any other value below 1 is rejected, so 0 throws and 1 passes, keeping
     * the old value on a throw.
     */
    public void setHotZoneRecalc(Integer hotZoneRecalc) throws IllegalArgumentException {
        if (hotZoneRecalc != null) {
            if (hotZoneRecalc > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Bad Hot Recalc " + hotZoneRecalc);
            }
            if (hotZoneRecalc < 1) {
                throw new IllegalArgumentException("Bad Hot Recalc " + hotZoneRecalc);
            }
        }
        this.hotZoneRecalc = hotZoneRecalc;
        dirty = true;
    }

    public Integer getColdZoneRecalc() {
        return coldZoneRecalc;
    }

    /**
     * Same rule as setHotZoneRecalc: null, or at least 1.
     */
    public void setColdZoneRecalc(Integer coldZoneRecalc)
            throws IllegalArgumentException {
        if (coldZoneRecalc != null) {
            if (coldZoneRecalc > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Bad Hot Recalc " + coldZoneRecalc);
            }
            if (coldZoneRecalc < 1) {
                throw new IllegalArgumentException("Bad Hot Recalc " + coldZoneRecalc);
            }
        }
        this.coldZoneRecalc = coldZoneRecalc;
        dirty = true;
    }

    public Integer getVolumeProtection() {
        return volumeProtection;
    }

    /**
     * Null, or at least 1; 1 is the lowest value accepted, and LegTable.checkPrincipalLegs counts
     * it against having several principal legs.
     */
    public void setVolumeProtection(Integer volumeProtection)
            throws IllegalArgumentException {
        if (volumeProtection != null) {
            if (volumeProtection > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Bad Volume Pro "
                        + volumeProtection);
            }
            if (volumeProtection < 1) {
                throw new IllegalArgumentException("Bad Volume Pro "
                        + volumeProtection);
            }
        }
        this.volumeProtection = volumeProtection;
        dirty = true;
    }

    public String getOrderTypeString() {
        return ORDER_TYPE_STRINGS[orderTypeIndex];
    }

    /**
     * The code sent with the leg; for example, index 1 (Stop) gives 5.
     */
    public int getOrderTypeCode() {
        return ORDER_TYPES[orderTypeIndex];
    }

    /**
     * Matches by exact, case-sensitive equality; a string not in ORDER_TYPE_STRINGS leaves the
     * index and dirty flag unchanged and raises no error.
     */
    public void setOrderTypeString(String orderTypeString) {
        for (int i = 0; i < ORDER_TYPE_STRINGS.length; i++) {
            if (ORDER_TYPE_STRINGS[i].equals(orderTypeString)) {
                this.orderTypeIndex = i;
                dirty = true;
                return;
            }
        }
    }

    public Integer getOffsetTicks() {
        return offsetTicks;
    }

    /**
     * Null is stored as is; any other value must be -10 or more, so -10 passes and -11 throws.
     */
    public void setOffsetTicks(Integer offsetTicks)
            throws IllegalArgumentException {
        if (offsetTicks != null) {
            if (offsetTicks > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Bad Offset Ticks " + offsetTicks);
            }
            if (offsetTicks < -10) {
                throw new IllegalArgumentException("Bad Offset Ticks " + offsetTicks);
            }
        }
        this.offsetTicks = offsetTicks;
        dirty = true;
    }

    public Boolean getUsesImplied() {
        return usesImplied;
    }

    public void setUsesImplied(Boolean usesImplied) {
        this.usesImplied = usesImplied;
        dirty = true;
    }

    /**
     * Unlike the other setters, this doesn't mark the leg dirty.
     */
    public void setTraderAccount(AbstractTradable2 account) {
        traderAccount = account;
    }

    public AbstractTradable2 getTraderAccount() {
        return traderAccount;
    }

    public PrismStrategyLeg toPrismLeg() {
        PrismStrategyLeg leg = new PrismStrategyLeg();
        leg.setTradable(tradable);
        leg.setTradableCode(tradable.getExchangeCode());
        // tradable, buySell and roundingPreference must be non-null here, since each is
        // dereferenced; any side other than BUY is sent as SELL.
        leg.setBuySell(buySell.equals(Side.BUY) ? Side.BUY : Side.SELL);
        // Null ratios and recalc settings are sent as 1 and null offset as 0, but null volume
        // protection is sent as 0, below the setter's minimum of 1.
        leg.setColdZoneRecalc(coldZoneRecalc == null ? 1 : coldZoneRecalc);
        leg.setHotZoneRecalc(hotZoneRecalc == null ? 1 : hotZoneRecalc);
        // principal and usesImplied go across as they are, nulls included.
        leg.setIsPrincipal(principal);
        leg.setVolumeRatio(volumeRatio == null ? 1 : volumeRatio);
        // The wire code is sent, not the index.
        leg.setOrderType(ORDER_TYPES[orderTypeIndex]);
        leg.setPriceRatio(priceRatio == null ? 1.0D : priceRatio);
        leg.setRoundingPreference(roundingPreference.toString());
        leg.setUsesImplied(usesImplied);
        leg.setOffsetTicks(offsetTicks == null ? 0 : offsetTicks);
        leg.setVolumeProtection(volumeProtection == null ? 0 : volumeProtection);
        leg.setLegNumber(legNumber);
        leg.setTraderAccount(traderAccount);
        return leg;
    }

    @Override
    public String toString() {
        // Multi-line debug text; orderType shows the index rather than the string or code, and the
        // trader account isn't listed.
        String s = "TemplateLeg {";
        s += "   buySell:" + buySell + "\n";
        s += "   coldRecalc:" + coldZoneRecalc + "\n";
        s += "   dirty:" + dirty + "\n";
        s += "   impliedPrices:" + usesImplied + "\n";
        s += "   legNumber:" + legNumber + "\n";
        s += "   offsetTicks:" + offsetTicks + "\n";
        s += "   orderType:" + orderTypeIndex + "\n";
        s += "   priceRatio:" + priceRatio + "\n";
        s += "   principal:" + principal + "\n";
        s += "   tradable:" + tradable + "\n";
        s += "   roundingPref:" + roundingPreference + "\n";
        s += "   tradableCode:" + tradableCode + "\n";
        s += "   volumePro:" + volumeProtection + "\n";
        s += "   volumeRatio:" + volumeRatio + " }";
        return s;
    }

}
