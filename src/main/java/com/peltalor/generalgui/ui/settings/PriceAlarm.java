package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Price;
import com.peltalor.api.PriceChangeListener;
import com.peltalor.api.PriceEvent;
import com.peltalor.api.Tradable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The price alarm of one tradable: a high and a low limit on the last traded price and a threshold
 * on the traded volume, each of which can be switched on and off. The limits are kept in the
 * contract settings. While an alarm is switched on, the alarm watches the prices of its tradable
 * and goes on (through the PriceAlarmMonitor) when the last price reaches a limit or a trade of at
 * least the threshold volume is done; it goes off again when the price is back between the limits
 * or when it is reset.
 */
public class PriceAlarm implements PriceChangeListener
{
	private static final Logger logger = Logger.getLogger(PriceAlarm.class);

	/**
	 * The alarms by tradable exchange code, the key the contract settings keep them under.
	 */
	private static final Map<String, PriceAlarm> alarms = new TreeMap<String, PriceAlarm>();

	private final Tradable tradable;
	private Price highLimit;
	private Price lowLimit;
	private boolean highEnabled;
	private boolean lowEnabled;
	/**
	 * -1 when no volume threshold is set.
	 */
	private int volumeThreshold = -1;
	private boolean volumeEnabled;

	private int priceAlarmState = PriceAlarmMonitor.ALARM_NONE;
	private int volumeAlarmState = PriceAlarmMonitor.ALARM_NONE;

	private boolean listening;

	private PriceAlarm(Tradable tradable)
	{
		this.tradable = tradable;
	}

	/**
	 * The alarm of the tradable, null when it has none.
	 */
	public static synchronized PriceAlarm getAlarm(Tradable tradable)
	{
		return tradable == null ? null : alarms.get(tradable.getExchangeCode());
	}

	/**
	 * The alarm of the tradable, made (with no limits) when it has none.
	 */
	public static synchronized PriceAlarm getOrCreateAlarm(Tradable tradable)
	{
		PriceAlarm alarm = alarms.get(tradable.getExchangeCode());
		if (alarm == null)
		{
			alarm = new PriceAlarm(tradable);
			alarms.put(tradable.getExchangeCode(), alarm);
		}
		return alarm;
	}

	/**
	 * All alarms, by tradable exchange code.
	 */
	public static synchronized Map<String, PriceAlarm> getAlarms()
	{
		// A copy, so callers can iterate it while alarms are added.
		return new TreeMap<String, PriceAlarm>(alarms);
	}

	/**
	 * Reads the alarms kept in the contract settings and starts watching the ones switched on.
	 * Called once the settings are set up after login.
	 */
	public static void loadAlarms()
	{
		GUIContractSettings settings = GUISettings.getContractSettings();
		Map<Tradable, Price> highs = settings.getHighPriceAlarms();
		Map<Tradable, Price> lows = settings.getLowPriceAlarms();
		Map<Tradable, Integer> volumes = settings.getVolumeAlarms();
		// Keyed by tradable, so a tradable found in more than one of the three maps is started
		// only once below.
		Map<Tradable, PriceAlarm> loaded = new HashMap<Tradable, PriceAlarm>();
		synchronized (PriceAlarm.class)
		{
			for (Map.Entry<Tradable, Price> entry : highs.entrySet())
			{
				PriceAlarm alarm = getOrCreateAlarm(entry.getKey());
				alarm.highLimit = entry.getValue();
				alarm.highEnabled = settings.isHighPriceAlarmActive(entry.getKey());
				loaded.put(entry.getKey(), alarm);
			}
			for (Map.Entry<Tradable, Price> entry : lows.entrySet())
			{
				PriceAlarm alarm = getOrCreateAlarm(entry.getKey());
				alarm.lowLimit = entry.getValue();
				alarm.lowEnabled = settings.isLowPriceAlarmActive(entry.getKey());
				loaded.put(entry.getKey(), alarm);
			}
			for (Map.Entry<Tradable, Integer> entry : volumes.entrySet())
			{
				PriceAlarm alarm = getOrCreateAlarm(entry.getKey());
				alarm.volumeThreshold = entry.getValue().intValue();
				alarm.volumeEnabled = settings.isVolumeAlarmActive(entry.getKey());
				loaded.put(entry.getKey(), alarm);
			}
		}
		// This is done outside the class lock, so adding price listeners and firing events never
		// happen while that lock is held. The check makes an alarm go on at once when the last
		// price is already past a limit.
		for (PriceAlarm alarm : loaded.values())
		{
			alarm.updateListening();
			alarm.checkPrice(alarm.tradable.getLevel(Tradable.LAST_PRICE));
		}
		logger.debug("Loaded " + loaded.size() + " price alarms");
	}

	/**
	 * Puts every alarm that is on off again, e.g. when price alarms are switched off in the
	 * settings.
	 */
	public static void refreshAlarms()
	{
		// Iterates a copy, so alarms added meanwhile are not touched.
		for (Iterator<PriceAlarm> it = getAlarms().values().iterator(); it.hasNext();)
		{
			it.next().resetAlarms();
		}
	}

	public Tradable getTradable()
	{
		return tradable;
	}

	public Price getHighLimit()
	{
		return highLimit;
	}

	public Price getLowLimit()
	{
		return lowLimit;
	}

	/**
	 * Whether the high limit is set and switched on.
	 */
	public boolean isHighEnabled()
	{
		// A limit switched on but not set (null) never triggers.
		return highEnabled && highLimit != null;
	}

	/**
	 * Whether the high limit is switched on (set or not).
	 */
	public boolean isHighEnabledFlag()
	{
		return highEnabled;
	}

	/**
	 * Whether the low limit is set and switched on.
	 */
	public boolean isLowEnabled()
	{
		return lowEnabled && lowLimit != null;
	}

	/**
	 * Whether the low limit is switched on (set or not).
	 */
	public boolean isLowEnabledFlag()
	{
		return lowEnabled;
	}

	/**
	 * The volume threshold, -1 when none is set.
	 */
	public int getVolumeThreshold()
	{
		return volumeThreshold;
	}

	/**
	 * Whether the volume threshold is set and switched on.
	 */
	public boolean isVolumeEnabled()
	{
		// Both -1 and 0 count as no threshold.
		return volumeEnabled && volumeThreshold > 0;
	}

	/**
	 * PriceAlarmMonitor.ALARM_HIGH or ALARM_LOW while a price limit alarm is on, else ALARM_NONE.
	 */
	public int getPriceAlarmState()
	{
		return priceAlarmState;
	}

	/**
	 * PriceAlarmMonitor.ALARM_VOLUME while the volume alarm is on, else ALARM_NONE.
	 */
	public int getVolumeAlarmState()
	{
		return volumeAlarmState;
	}

	/**
	 * Sets the price limits (null for none) and stores them in the contract settings. A low limit
	 * at or above the high limit is refused.
	 * @return false when the limits were refused.
	 */
	public boolean setLimits(Price high, boolean highOn, Price low, boolean lowOn)
	{
		// The limits are checked before any field changes, so a refused call leaves the alarm as
		// it was. For example, high 100 with low 100 is refused, and high 100 with low 99 is
		// accepted. There is no check when either limit is null.
		if (high != null && low != null && low.getValue() >= high.getValue())
		{
			return false;
		}
		highLimit = high;
		highEnabled = highOn;
		lowLimit = low;
		lowEnabled = lowOn;
		GUIContractSettings settings = GUISettings.getContractSettings();
		settings.setHighPriceAlarm(tradable, high, highOn);
		settings.setLowPriceAlarm(tradable, low, lowOn);
		// Listening is updated before the check. When nothing is left switched on, updateListening
		// resets the alarm. Otherwise the check right after puts the alarm on or off for the new
		// limits at the current price.
		updateListening();
		PriceAlarmMonitor.getInstance().fireAlarmChanged(this);
		checkPrice(tradable.getLevel(Tradable.LAST_PRICE));
		return true;
	}

	/**
	 * Sets the high limit (null for none), keeping the rest; refused like setLimits.
	 * @return false when refused.
	 */
	public boolean setHighLimit(Price high)
	{
		return setLimits(high, highEnabled, lowLimit, lowEnabled);
	}

	public boolean setLowLimit(Price low)
	{
		return setLimits(highLimit, highEnabled, low, lowEnabled);
	}

	public void setHighEnabled(boolean on)
	{
		setLimits(highLimit, on, lowLimit, lowEnabled);
	}

	public void setLowEnabled(boolean on)
	{
		setLimits(highLimit, highEnabled, lowLimit, on);
	}

	public void setVolumeEnabled(boolean on)
	{
		setVolumeThreshold(volumeThreshold, on);
	}

	/**
	 * Sets the volume threshold (-1 or 0 for none) and stores it in the contract settings.
	 */
	public void setVolumeThreshold(int volume, boolean on)
	{
		volumeThreshold = volume;
		volumeEnabled = on;
		// The settings get null instead of a threshold of 0 or less.
		GUISettings.getContractSettings().setVolumeAlarm(tradable, volume > 0 ? Integer.valueOf(volume) : null, on);
		// A volume alarm that is on is put off here only when the threshold stops counting.
		// Otherwise it stays on until resetAlarms.
		if (!isVolumeEnabled() && volumeAlarmState != PriceAlarmMonitor.ALARM_NONE)
		{
			volumeAlarmState = PriceAlarmMonitor.ALARM_NONE;
			PriceAlarmMonitor.getInstance().fireAlarmOff(this);
		}
		updateListening();
		PriceAlarmMonitor.getInstance().fireAlarmChanged(this);
	}

	/**
	 * Puts the alarm off (it goes on again on the next price that reaches a limit).
	 */
	public void resetAlarms()
	{
		// Listeners hear alarmOff only when something was on, so resetting an alarm that is off
		// stays silent.
		boolean wasOn = priceAlarmState != PriceAlarmMonitor.ALARM_NONE || volumeAlarmState != PriceAlarmMonitor.ALARM_NONE;
		priceAlarmState = PriceAlarmMonitor.ALARM_NONE;
		volumeAlarmState = PriceAlarmMonitor.ALARM_NONE;
		if (wasOn)
		{
			PriceAlarmMonitor.getInstance().fireAlarmOff(this);
		}
	}

	/**
	 * Watches the prices of the tradable while a limit or the threshold is switched on.
	 */
	private synchronized void updateListening()
	{
		boolean needed = isHighEnabled() || isLowEnabled() || isVolumeEnabled();
		if (needed && !listening)
		{
			tradable.addStateListener(this);
			listening = true;
		}
		else if (!needed && listening)
		{
			tradable.removeStateListener(this);
			listening = false;
			resetAlarms();
		}
	}

	private static boolean isAlarmsEnabled()
	{
		// While GUISettings is not sealed, alarms are checked whatever the general setting says.
		// Once it is sealed, the general setting decides.
		return !GUISettings.isSealed() || GUISettings.getGeneralSettings().isPriceAlarmsEnabled();
	}

	public void priceChange(PriceEvent evt)
	{
		// Only trades move the alarm. Events that do not change the last price are ignored, volume
		// included.
		if ((evt.getChanges() & PriceEvent.LAST_PRICE_CHANGED) == 0)
		{
			return;
		}
		// When the event has no price, the tradable's current last price is used instead.
		Price last = evt.getPrice() != null ? evt.getPrice() : tradable.getLevel(Tradable.LAST_PRICE);
		checkPrice(last);
		checkVolume(last, evt.getQuantity());
	}

	/**
	 * Puts the price alarm on when the price reaches a limit switched on, and off when it is back
	 * between the limits.
	 */
	void checkPrice(Price price)
	{
		if (price == null || price.isEmpty() || !isAlarmsEnabled())
		{
			return;
		}
		int state = PriceAlarmMonitor.ALARM_NONE;
		// With a low limit below the high one, both limits cannot be reached at once. A high limit
		// is checked first.
		if (isHighEnabled() && price.getValue() >= highLimit.getValue())
		{
			state = PriceAlarmMonitor.ALARM_HIGH;
		}
		else if (isLowEnabled() && price.getValue() <= lowLimit.getValue())
		{
			state = PriceAlarmMonitor.ALARM_LOW;
		}
		// Events fire only on a change of state. Moving straight from HIGH to LOW fires alarmOn
		// again, with the new type.
		if (state != priceAlarmState)
		{
			priceAlarmState = state;
			if (state == PriceAlarmMonitor.ALARM_NONE)
			{
				// Listeners see one alarm for each PriceAlarm, so alarmOff waits until the volume
				// alarm is off too.
				if (volumeAlarmState == PriceAlarmMonitor.ALARM_NONE)
				{
					PriceAlarmMonitor.getInstance().fireAlarmOff(this);
				}
			}
			else
			{
				PriceAlarmMonitor.getInstance().fireAlarmOn(this, state, price);
			}
		}
	}

	/**
	 * Puts the volume alarm on for a trade of at least the threshold volume.
	 */
	void checkVolume(Price price, int quantity)
	{
		// Fires only once. While the volume alarm is on, further large trades are not reported
		// until it is reset.
		if (isVolumeEnabled() && isAlarmsEnabled() && quantity >= volumeThreshold
				&& volumeAlarmState == PriceAlarmMonitor.ALARM_NONE)
		{
			volumeAlarmState = PriceAlarmMonitor.ALARM_VOLUME;
			PriceAlarmMonitor.getInstance().fireAlarmOn(this, PriceAlarmMonitor.ALARM_VOLUME, price);
		}
	}

	@Override
	public String toString()
	{
		return tradable.toString();
	}
}
