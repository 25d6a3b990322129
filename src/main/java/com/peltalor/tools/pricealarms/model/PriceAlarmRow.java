/*
 * Wraps one PriceAlarm as a table row, reporting its alarm states and tradable. It also supplies a
 * display price, which is the tradable's last price unless a pushed price has been stored with
 * setPrice.
 */
package com.peltalor.tools.pricealarms.model;

import com.peltalor.api.Price;
import com.peltalor.api.Tradable;
import com.peltalor.generalgui.ui.settings.PriceAlarm;

public class PriceAlarmRow
{
    public static final String COPYRIGHT = "Copyright (c) Acme Software 2000-2005";

    private PriceAlarm alarm;

    public static final int HIGH = 0;
    public static final int LOW = 1;

    /**
     * Set by setPrice; while it is null, getPrice reads the last price live from the tradable on
     * each call.
     */
    private Price overridePrice = null;

    public PriceAlarmRow(PriceAlarm alarm)
    {
        this.alarm = alarm;
    }

    public PriceAlarm getAlarm()
    {
        return alarm;
    }

    /**
     * Any nonzero state counts, so a volume alarm alone marks the row as triggered.
     */
    public boolean isTriggered()
    {
        return alarm.getPriceAlarmState() != 0 || alarm.getVolumeAlarmState() != 0;
    }

    public int getAlarmType()
    {
        return alarm.getPriceAlarmState();
    }

    public int getAlarmSide()
    {
        return alarm.getVolumeAlarmState();
    }

    public Tradable getTradable()
    {
        return alarm.getTradable();
    }

    public Price getPrice()
    {
        if (overridePrice != null)
        {
            return overridePrice;
        }
        else
            return alarm.getTradable().getLevel(Tradable.LAST_PRICE);
    }

    public void setPrice(Price price)
    {
        overridePrice = price;
    }

    public void deactivate()
    {
        // Resets the wrapped alarm's states; the row object itself is unchanged.
        alarm.resetAlarms();
    }
}
