/*
 * A test futures contract whose name, code, delivery year and delivery month all come from a
 * single expiry date. A short display name can be set, and it is also pushed to the session's
 * reference data manager. Most other Future queries return fixed values or null.
 */
package com.peltalor.api.prismtest;

import com.peltalor.api.ExpiryStatus;
import com.peltalor.api.Future;
import com.peltalor.api.RFQ;
import com.peltalor.api.Tradable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TestFuture extends TestNamedItem implements Future {
    /**
     * A static SimpleDateFormat shared by every instance. It yields the month abbreviation in the
     * default locale followed by a two-digit year. SimpleDateFormat is not thread-safe.
     */
    private static DateFormat format = new SimpleDateFormat("MMMyy");
    private String shortName;

    public TestFuture(TestCommodity commodity, TestSession session, Date expiryDate) {
        // The name has the form "<MMMyy>/<commodity raw name>/<exchange name>". The commodity must
        // already have an exchange set.
        super(format.format(expiryDate) + "/" + commodity.getRawName() + "/" + commodity.getExchange().getName(),
            session);
        // The code is the same expiry text, upper-cased.
        this.setCode(format.format(expiryDate).toUpperCase());
        this.lastUpdate = expiryDate;
        this.setCommodity(commodity);
        Calendar cal = Calendar.getInstance();
        cal.setTime(expiryDate);
        this.deliveryYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so a January expiry stores 0.
        this.deliveryMonth = cal.get(Calendar.MONTH);
    }

    @Override
    public String getShortDisplayName() {
        // Falls back to getSymbol2 until setShortDisplayName has been called.
        return shortName == null ? getSymbol2() : shortName;
    }

    @Override
    public int getRfqPriceCode(RFQ.Type type, RFQ.Side side) {
        return 0;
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
    public String getIdentifier() {
        return null;
    }

    @Override
    public void setShortDisplayName(String name) {
        // The session's data source must be a TestRefDataManager or the cast fails. The short name
        // is stored there under this contract's exchange code.
        shortName = name;
        ((TestRefDataManager)session.getDataSource()).setShortName(this.getExchangeCode(), shortName);
    }

    @Override
    public Type getTradableType() {
        return Type.FUTURE;
    }

    @Override
    public String getLotSize() {
        return "Future";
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
    public ArrayList<Tradable> buildSubObjects() {
        return null;
    }

	@Override
	public AbstractList getSubObjects() {
		// Returns null, because buildSubObjects does.
		return buildSubObjects();
	}

}
