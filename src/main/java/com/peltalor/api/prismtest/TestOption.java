/*
 * A test option whose strike field doubles as its volatility. Subtype 0 marks a call and any other
 * subtype marks a put. The display name and settlement price come from the underlying when one is
 * set. Moving to the next or previous series or strike alternates between this option and its
 * paired option according to subtype. Most pricing queries return zero or null.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Option;
import com.peltalor.api.Price;
import com.peltalor.api.RFQ;
import com.peltalor.api.Side;
import com.peltalor.api.Tradable;
import com.peltalor.api.TradableMarker;

import java.io.IOException;

class TestOption extends PrismSecurity implements Option {
    TestNamedItem underlying;
    TestOption pairedOption;

    /**
     * Returned by getVolatility and used in the short display name.
     */
    double strike;

    public TestOption(String name, TestSession session) {
        super(name, session);
    }

    @Override
    public String getCode() {
        return null;
    }

    @Override
    public String getShortDisplayName() {
        String o;
        if(getSubtype() == 0) o = "C"; else o = "P";
        // For an underlying named "X" with strike 100.0 and subtype 0, this gives "X100.0C".
        // Without an underlying it falls back to getSymbol2.
        return (getUnderlying() == null) ? getSymbol2() : "" + getUnderlying().getShortDisplayName() + getVolatility() + o;
    }

    @Override
    public String getFullDisplayName() {
        // Requires getCommodity2 to be non-null.
        return getCommodity2().getFullDisplayName()+"/"+getShortDisplayName();
    }

    @Override
    public void setShortDisplayName(String displayName) {
        ((TestRefDataManager)session.getDataSource()).setShortName(this.getExchangeCode(), displayName);
    }

    @Override
    public com.peltalor.api.Option.OptionType getOptionType2() {
        return null;
    }

    @Override
    public ExpiryStatus getExpiryStatus() {
        return null;
    }

    @Override
    public String getTickSizeText() {
        return null;
    }

    @Override
    public double calculateValue(double volatility, int priceMultiplier, Side side) {
        return 0;
    }

    @Override
    public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
        return 0;
    }

    @Override
    public TradableMarker getUnderlying() {
        return underlying;
    }

    @Override
    public Option getNextSeries() throws IOException {
        // Null when no paired option has been set.
        return pairedOption;
    }

    @Override
    public Option getPreviousSeries() throws IOException {
        // A subtype-0 option returns itself. Any other subtype returns its pair.
        return (getSubtype() == 0) ? this : pairedOption;
    }

    @Override
    public Option getNextStrikeOption() throws IOException {
        // The reverse of getPreviousSeries: a subtype-0 option returns its pair, and any other
        // subtype returns itself.
        return (getSubtype() == 0) ? pairedOption : this;
    }

    @Override
    public Tradable.Type getTradableType() {
        return Tradable.Type.OPTION;
    }

    @Override
    public String getLotSize() {
        return "Option";
    }

    @Override
    public Price getSettlementPrice() {
        // Takes the underlying's status when there is an underlying, otherwise this option's own
        // status, and converts the strike value through toPrice.
        return (underlying == null ? getStatus() : underlying.getStatus()).toPrice(getVolatility());
    }

    @Override
    public Price getStrikePrice() {
        return null;
    }

    @Override
    public double getVolatility() {
        return strike;
    }
}
