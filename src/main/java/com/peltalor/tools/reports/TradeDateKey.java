/*
 * Wraps an order creation date as a per-day key. equals and hashCode use the date formatted as
 * weekday, day, month and year, so two times on the same day are equal. compareTo instead orders
 * by the full Date timestamp. toString supplies the same text that the combo displays.
 */
package com.peltalor.tools.reports;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TradeDateKey implements Comparable
{
    /**
     * One shared formatter whose default locale and time zone decide which day a Date falls on and
     * how the key is displayed.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("E d-MMM yyyy");
    private final Date date;

    public TradeDateKey(final Date date)
    {
        this.date = date;        
    }

    public Date getDate() { return date; }

    @Override
    public int hashCode()
    {
        HashCodeBuilder hb = new HashCodeBuilder(11, 19);
        hb.append(toString());
        return hb.toHashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TradeDateKey)) 
        {
            return false;
        }

        if (obj==this)
        {
            return true;
        }

        TradeDateKey date2 = (TradeDateKey)obj;

        return toString().equals(date2.toString());
    }

    @Override
    public String toString() { return FORMAT.format(date); }

    public int compareDate(TradeDateKey date2)
    {
        return date.compareTo(date2.getDate());
    }

    @Override
    public int compareTo(Object obj)
    {
        TradeDateKey date2 = (TradeDateKey)obj;
        // An argument that is not a TradeDateKey throws ClassCastException.
        return compareDate(date2);
    }
}
