/*
 * Mock future contract for one commodity and expiry date. The symbol is the expiry formatted as a
 * short month name and two-digit year in the default locale, then upper-cased. The object id is
 * the commodity id followed by that symbol. A future has no sub-objects and no expired objects. A
 * short display name set here is also saved to the session's reference data manager.
 */
package com.peltalor.api.mockup;

import com.peltalor.api.Future;
import com.peltalor.api.Tradable;
import com.peltalor.api.common.ExpiryDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;

class MockFuture
        extends MockupQuoteRequest
        implements Future
{
    private static DateFormat format = new SimpleDateFormat("MMMyy");
    private String shortName;
    public ExpiryDelegate.Zombie zombie;

    @Override
    public void setZombie(ExpiryDelegate.Zombie zombie) {
        this.zombie = zombie;
    }

    public MockFuture(EECommodity commodity, EESession session, Date expiryDate)
    {
        // The id concatenates the commodity id with the upper-cased month-year text, so two
        // futures of one commodity in the same month and year share an id.
        super(commodity.getObjectId()+format.format(expiryDate).toUpperCase(), session);
        this.setSymbol(format.format(expiryDate).toUpperCase());
        // startDate holds the expiry date.
        this.startDate = expiryDate;
        setCommodity(commodity);
    }


    @Override
    public String getShortDisplayName()
    {
        // Without an explicit short name, getSymbol2 supplies the display text.
        if (shortName == null)
            return getSymbol2();
        else
            return shortName;
    }

    @Override
    public void setShortDisplayName(String shortDisplayName)
    {
        shortName = shortDisplayName;
        ((EERefDataManager)session.getDataSource()).setShortName(getKey(),shortDisplayName);
    }

    @Override
    public Tradable.Type getTradableType()
    {
        return Tradable.Type.FUTURE;
    }

    @Override
    protected ArrayList<ExpiryDelegate> getExpiredObjects()
    {
        return null;
    }

    @Override
    public String getLotSize()
    {
        return "Future";
    }

    @Override
    public boolean isCompound()
    {
        return false;
    }

    @Override
    public int getSubObjectCount() {
        return 0;
    }

    @Override
    public ArrayList<Tradable> getSubObjectList() {
        return null;
    }

    @Override
    public AbstractList getSubObjects()
    {
        // Returns null because getSubObjectList does, so callers must handle null rather than an
        // empty list.
        return getSubObjectList();
    }

}
