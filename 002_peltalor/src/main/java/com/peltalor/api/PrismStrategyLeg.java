/*
 * Holds one strategy leg's settings: tradable code, side, volume and price ratios, order type,
 * implied-pricing flag, tick offset, hot and cold zone recalculation counts, rounding preference,
 * leg number and trader account. Some setters reject out-of-range values with
 * IllegalArgumentException, while the recalculation setters raise low values to 1. setTradableCode
 * may reorder the '/'-separated code when PrismConstants.usesReversedTradableCodes() is true.
 * getXMLString renders the fields as XML child elements, and toString gives a readable listing.
 */
package com.peltalor.api;

import java.util.Locale;

public class PrismStrategyLeg implements StrategyLeg, Cloneable
{
    private String tradableCode;
    private boolean principal;
    private Side buySell;
    private int volumeRatio;
    private double priceRatio;
    /**
     * Held apart from tradableCode; setting one never changes the other.
     */
    private Tradable tradable;
    /**
     * Starts at 2, one of the two values setOrderType accepts.
     */
    private int orderType = 2;
    /**
     * Starts at 0, although setVolumeProtection accepts only 1 and above, so 0 remains only while
     * that setter has not been called.
     */
    private int volumeProtection = 0;
    private boolean usesImplied;
    private int offsetTicks = 0;
    private int hotZoneRecalc = 1;
    private int coldZoneRecalc = 3;
    private PrismConstants.VolumeRounding roundingPreference = PrismConstants.VolumeRounding.Default;
    private int legNumber;
    private AbstractTradable2 traderAccount;
    
    private static final String SEPERATOR = "/";

    /**
     * Leaves every field without an initializer at its Java default (null side and code, ratios 0,
     * legNumber 0, usesImplied false), unlike the one-argument constructor.
     */
    public PrismStrategyLeg() {
        super();
    }

    /**
     * Stores the code as given, with no reversal even where setTradableCode would reverse it, and
     * sets side BUY, both ratios 1, implied pricing on and leg number -1.
     */
    public PrismStrategyLeg(String tradableCode2)
    {
        tradableCode = tradableCode2;
        principal = false;
        usesImplied = true;
        buySell = Side.BUY;
        volumeRatio = 1;
        priceRatio = 1;
        legNumber = -1;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one by one, so the copy shares its tradable and
        // traderAccount objects with the original.
        PrismStrategyLeg legClone = (PrismStrategyLeg) super.clone();
        // no deep cloning needed
        return legClone;
    }

    public String getTradableCode()
    {
        return tradableCode;
    }

    public void setTradableCode(String newTradableCode)
    {
        // The setting is checked on each call, so the stored form depends on its value at the
        // moment the code is set.
        if (PrismConstants.usesReversedTradableCodes()) {
            tradableCode = reversePathSegments(newTradableCode);
        } else {
            tradableCode = newTradableCode;
        }

    }

    // Up to three segments are reversed; with more, only the first and last segments swap places.
    private String reversePathSegments(String newTradableCode)
    {
        // String.split drops trailing empty segments, so "A/B/" is handled as the two segments A
        // and B.
        String[] exchangePath = newTradableCode.split(SEPERATOR);
        if (exchangePath != null)
        {
            StringBuilder exchangeBuilder = new StringBuilder();
            // Example: "A/B/C" becomes "C/B/A", while "A/B/C/D" becomes "D/B/C/A" because the
            // middle segments keep their order.
            if (exchangePath.length > 3)
            {
                exchangeBuilder.append(exchangePath[exchangePath.length - 1]).append(SEPERATOR);
                for (int i = 1; i < exchangePath.length - 1; i++)
                {
                    exchangeBuilder.append(exchangePath[i]).append(SEPERATOR);
                }
                exchangeBuilder.append(exchangePath[0]);
            }
            else
            {
                // Walks the segments from last to first, adding a separator after each one except
                // the final one; a single segment comes back unchanged.
                for (int i = exchangePath.length; i > 0; i--)
                {
                    exchangeBuilder.append(exchangePath[i - 1]);
                    if (i > 1)
                        exchangeBuilder.append(SEPERATOR);
                }
            }

            return exchangeBuilder.toString();

        }
        return null;
    }

    public boolean isPrincipal()
    {
        return principal;
    }

    public void setIsPrincipal(boolean isPrincipal)
    {
        principal = isPrincipal;
    }

    @Override
    public Side getBuySell() {
        return buySell;
    }

    /**
     * Returns a fixed 0, just as getRawPrice and getPrice return null; none of the three reads a
     * field.
     */
    @Override
    public int getDelta() {
        return 0;
    }

    @Override
    public String getRawPrice() {
        return null;
    }

    public void setBuySell(Side newBuySell) {
        buySell = newBuySell;
    }

    @Override
    public int getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(int newVolumeRatio)
    {
        volumeRatio = newVolumeRatio;
    }

    @Override
    public double getPriceRatio() {
        return priceRatio;
    }

    public void setPriceRatio(double newPriceRatio) throws IllegalArgumentException
    {
        // Accepts 0.01 to 100000 inclusive; for example 0.5 is stored and 0.005 throws, leaving
        // the old ratio in place.
        if(newPriceRatio < 0.01 || newPriceRatio > 100000)
            throw new IllegalArgumentException("Invalid price ratio " + newPriceRatio);

        priceRatio = newPriceRatio;
    }

    public boolean getUsesImplied()
    {
        return usesImplied;
    }

    public void setUsesImplied(boolean implied)
    {
        usesImplied = implied;
    }

    public int getOrderType()
    {
        return orderType;
    }

    public void setOrderType(int newOrderType)
    {
        // Only 1 and 2 pass; any other value throws and leaves the current order type unchanged.
        if (!(newOrderType == 2 || newOrderType == 1))
            throw new IllegalArgumentException("Prism only allows market and limit orders");
        orderType = newOrderType;
    }

    public int getVolumeProtection()
    {
        return volumeProtection;
    }

    public void setVolumeProtection(int newVolumeProtection) throws IllegalArgumentException
    {
        // Values below 1, including the initial 0, throw.
        if(newVolumeProtection < 1 || newVolumeProtection > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Invalid volume protection " + newVolumeProtection);

        volumeProtection = newVolumeProtection;
    }

    public int getOffsetTicks()
    {
        return offsetTicks;
    }

    public void setOffsetTicks(int newOffsetTicks) throws IllegalArgumentException
    {
        // Accepts -10 and above, so an offset down to ten ticks below is allowed; -11 throws.
        if(newOffsetTicks < -10 || newOffsetTicks > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Invalid offsetTicks " + newOffsetTicks);

        offsetTicks = newOffsetTicks;
    }

    public int getHotZoneRecalc() {
        return hotZoneRecalc;
    }

    public void setHotZoneRecalc(int hotZoneRecalc)  throws IllegalArgumentException{
        // Values below 1 are raised to 1 rather than rejected, so 0 or -5 store 1.
        if(hotZoneRecalc < 1) {
            hotZoneRecalc = 1;
        }

        if(hotZoneRecalc > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Invalid hot zone recalc " + hotZoneRecalc);
        
        this.hotZoneRecalc = hotZoneRecalc;
    }

    public int getColdZoneRecalc() {
        return coldZoneRecalc;
    }

    public void setColdZoneRecalc(int coldZoneRecalc)  throws IllegalArgumentException{
        // Same clamping as the hot zone: anything below 1 is stored as 1.
        if(coldZoneRecalc < 1) {
            coldZoneRecalc = 1;
        }
        if(coldZoneRecalc > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Invalid cold zone recalc " + coldZoneRecalc);

        this.coldZoneRecalc = coldZoneRecalc;
    }

    public PrismConstants.VolumeRounding getRoundingPreference() {
        return roundingPreference;
    }

    public void setRoundingPreference(String roundingPreference) {
        // Enum.valueOf needs the exact constant name, case included; an unknown name throws
        // IllegalArgumentException and null throws NullPointerException, leaving the old
        // preference in place.
        this.roundingPreference = PrismConstants.VolumeRounding.valueOf(roundingPreference);
    }

    /**
     * Returns only child elements, each on a new line indented by three tabs, with no enclosing
     * leg element of its own.
     */
    protected String getXMLString()
    {
        String str = "\n\t\t\t<isPrincipalLeg>"
            + principal
            +"</"+"isPrincipalLeg"+">";
        // Only the tradable code passes through PrismSpecification.encodeXMLvalue; the remaining
        // elements up to legNumber hold numbers, booleans or enum names.
        str = str + "\n\t\t\t<tradable>"+ PrismSpecification.encodeXMLvalue(tradableCode)
            + "</"+"tradable"+">";
        // Locale.ROOT keeps the side's text the same whatever the default locale is.
        str = str + "\n\t\t\t<buySell side=\"" + buySell.getDisplayName(Locale.ROOT)
            + "\"/>";
        str = str + "\n\t\t\t<volumeRatio>"+ volumeRatio
            + "</"+"volumeRatio"+">";
        str = str + "\n\t\t\t<priceRatio>"+ priceRatio
            + "</"+"priceRatio"+">";
        str = str + "\n\t\t\t<orderType>"+ orderType
            + "</"+"orderType"+">";
        str = str + "\n\t\t\t<volumeProtection>"+ volumeProtection
            + "</"+"volumeProtection"+">";
        str = str + "\n\t\t\t<usesImplied>"+ usesImplied
            + "</"+"usesImplied"+">";

        str = str + "\n\t\t\t<offsetTicks>"+ offsetTicks
            + "</"+"offsetTicks"+">";

        str = str + "\n\t\t\t<hotZoneRecalc>"+ hotZoneRecalc
            + "</"+"hotZoneRecalc"+">";

        str = str + "\n\t\t\t<coldZoneRecalc>"+ coldZoneRecalc
            + "</"+"coldZoneRecalc"+">";

        str = str + "\n\t\t\t<roundingPreference>"+ roundingPreference
                    + "</"+"roundingPreference"+">";

        str = str + "\n\t\t\t<legNumber>"+ legNumber
                + "</"+"legNumber"+">";
        // The traderAccount element is written only when an account is set.
        if(traderAccount != null)
            str = str + "\n\t\t\t<traderAccount name=\""+ traderAccount.getName()
                + "\"/>";

         return str;
    }

    /**
     * Holds -1 after the one-argument constructor until setLegNumber is called.
     */
    public int getLegNumber() {
        return legNumber;
    }

    public void setLegNumber(int legNumber) {
        this.legNumber = legNumber;
    }

    public Price getPrice() {
        return null;
    }

    @Override
    public Tradable getTradable()
    {
        return tradable;
    }

    @Override
    public String toString()
    {
        // Lists the fields in a fixed order, adding the trader account line only when one is set.
        String str =
                "PrismStrategyLeg {\n" +
                "   buySell:"+buySell+"\n";
        str = str +
                "   coldZoneRecalc:"+coldZoneRecalc+"\n";
        str = str +
                "   hotZoneRecalc:"+hotZoneRecalc+"\n";
        str = str +
        "   usesImplied:"+usesImplied+"\n";
        str = str +
        "   legNumber:"+legNumber+"\n";

        str = str +
                "   offsetTicks:"+offsetTicks+"\n";

        str = str +
                "   orderType:"+orderType+"\n";
        str = str +
                "   priceRatio:"+priceRatio+"\n";
        str = str +
                "   isPrincipal:"+principal+"\n";
        str = str +
                "   tradable:"+tradableCode+"\n";

        str = str +
                "   roundingPref:"+roundingPreference+"\n";
        str = str +
                "   tradableCode:"+tradableCode+"\n";
        str = str +
                "   volumeProtection:"+volumeProtection+"\n";
        str = str +
                "   volumeRatio:"+volumeRatio;
        if(traderAccount != null)
            str = str + "\n  traderAccount:"+traderAccount.getName();

        str = str +" }";

        return str;
    }

    public void setTradable(Tradable tradable)
    {
        this.tradable = tradable;
    }

    public AbstractTradable2 getTraderAccount()
    {
        return traderAccount;
    }

    public void setTraderAccount(AbstractTradable2 traderAccount)
    {
        this.traderAccount = traderAccount;
    }
}
