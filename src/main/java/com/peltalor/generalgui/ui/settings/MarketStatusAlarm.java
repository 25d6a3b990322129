/*
 * Pushes the market-status-change sound index and its enabled flag from the trading settings into
 * the PriceAlarm2 singleton; call update again after the flag changes.
 */
package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.pdd.PriceAlarm2;

public class MarketStatusAlarm
{
    private static GUITradingSettings tradingSettings = GUISettings.getTradingSettings();

    public static void update()
    {
    	PriceAlarm2.getInstance().setSoundId(GUITradingSettings.MARKET_STATUS_CHANGE_SOUND);
		PriceAlarm2.getInstance().setEnabled(tradingSettings.isSoundEnabled(GUITradingSettings.MARKET_STATUS_CHANGE_SOUND));
    }
}
