package com.peltalor.generalgui.ui.settings;

import com.peltalor.api.Price;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Tells the listeners (the price alarm window and table, the message bar) when a price alarm goes
 * on or off or is changed. The listeners are told on the Swing event thread.
 */
public class PriceAlarmMonitor
{
	/**
	 * Type of an alarm that is off.
	 */
	public static final int ALARM_NONE = 0;
	/**
	 * Type of an alarm on a price at or above the high limit.
	 */
	public static final int ALARM_HIGH = 1;
	/**
	 * Type of an alarm on a price at or below the low limit.
	 */
	public static final int ALARM_LOW = 2;
	/**
	 * Type of an alarm on a traded volume at or above the threshold.
	 */
	public static final int ALARM_VOLUME = 3;

	/**
	 * Told of the alarms.
	 */
	public interface PriceAlarmListener
	{
		/**
		 * The alarm went on.
		 * @param type ALARM_HIGH, ALARM_LOW or ALARM_VOLUME
		 * @param price the price that set it off
		 */
		public void alarmOn(PriceAlarm alarm, int type, Price price);

		public void alarmOff(PriceAlarm alarm);

		/**
		 * The limits of the alarm were changed.
		 */
		public void alarmChanged(PriceAlarm alarm);
	}

	private static PriceAlarmMonitor instance;

	private final List<PriceAlarmListener> listeners = new ArrayList<PriceAlarmListener>();

	/**
	 * Created on first use. The lock keeps two threads from each making one.
	 */
	public static synchronized PriceAlarmMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new PriceAlarmMonitor();
		}
		return instance;
	}

	private PriceAlarmMonitor()
	{
	}

	public synchronized void addListener(PriceAlarmListener listener)
	{
		// A listener added twice is told only once.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(PriceAlarmListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * A copy taken under the lock. Listeners can therefore add or remove listeners while being
	 * told, without changing the array being walked.
	 */
	private synchronized PriceAlarmListener[] getListeners()
	{
		return listeners.toArray(new PriceAlarmListener[listeners.size()]);
	}

	/**
	 * Listeners get the alarm itself, not a snapshot. When this is called off the event thread,
	 * the alarm's state may already have changed by the time they run.
	 */
	void fireAlarmOn(final PriceAlarm alarm, final int type, final Price price)
	{
		runOnEventThread(new Runnable()
		{
			public void run()
			{
				for (PriceAlarmListener listener : getListeners())
				{
					listener.alarmOn(alarm, type, price);
				}
			}
		});
	}

	void fireAlarmOff(final PriceAlarm alarm)
	{
		runOnEventThread(new Runnable()
		{
			public void run()
			{
				for (PriceAlarmListener listener : getListeners())
				{
					listener.alarmOff(alarm);
				}
			}
		});
	}

	void fireAlarmChanged(final PriceAlarm alarm)
	{
		runOnEventThread(new Runnable()
		{
			public void run()
			{
				for (PriceAlarmListener listener : getListeners())
				{
					listener.alarmChanged(alarm);
				}
			}
		});
	}

	private static void runOnEventThread(Runnable runnable)
	{
		// On the event thread, listeners are told at once, before the fire method returns. From
		// any other thread they are queued.
		if (SwingUtilities.isEventDispatchThread())
		{
			runnable.run();
		}
		else
		{
			SwingUtilities.invokeLater(runnable);
		}
	}
}
