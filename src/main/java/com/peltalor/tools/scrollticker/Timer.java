package com.peltalor.tools.scrollticker;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.ArrayList;

public final class Timer extends Component implements Runnable {

	/**
	 * An event that contains a counter instance.
	 */
	protected final class CounterEvent extends AWTEvent {

		/**
		 * The counter object.
		 */
		protected Counter counter;

		/**
		 * Read-only copy of the total-ms field of the counter, as of the
		 * moment the event was created.
		 */
		protected long total;

		/**
		 * Constructs a new counter event, with the specified counter.
		 *
		 * @param   source    the source object that created this event
		 * @param   counter   the counter object to provide in the event
		 */
		protected CounterEvent(Object source, Counter counter) {
			super(source, EVENT_ID);
			this.counter = counter;
			// Copied at posting time so the listener sees the total as it was when queued, not as
			// later ticks have changed it.
			this.total = counter.total;
		}
	}
	
	public static final class Counter {

		/**
		 * The listener object for this counter.
		 */
		protected CounterListener listener;

		/**
		 * The interval until the next tick.
		 */
		protected long duration;

		/**
		 * The interval used after the first tick.
		 */
		protected long second;

		/**
		 * The timer's last tick time.
		 */
		protected long last;

		/**
		 * The total tick time.
		 */
		protected long total;

		/**
		 * The time accumulated since the last tick.
		 */
		protected long count;

		/**
		 * A user-supplied data object to provide within ticks.
		 */
		protected Object data;

		/**
		 * Construct a new counter object.
		 *
		 * @param   data      user-supplied data, will be passed in ticks. Just
		 *                    for convenience, not used internally
		 */
		protected Counter(CounterListener listener, long duration, long second, Object data) {
			this.listener = listener;
			this.duration = duration;
			this.second = second;
			this.data = data;
			last = System.currentTimeMillis();
			total = 0;
		}

		/**
		 * Test the counter for whether it is due for another tick.
		 */
		protected void tick(long time) {

			// A clock that moves backwards gives a negative delta, which lowers count and delays
			// the next tick rather than firing early.
			long delta = time - last;
			last = last + delta;
			count += delta;

			// at most one counter event is posted per tick, even if several
			// intervals have elapsed since the last one.

			boolean fired = false;

			// Strictly greater: a tick fires only once more than duration has built up; a duration
			// of 0 or less never fires, and a second of 0 stops the loop after the first tick.
			while ((count > duration) && (duration > 0)) {

				if (!fired) {
					timer.dispatchCounter(this);
					fired = true;
				}
				// The first pass takes off duration and every later one second, so with duration 500
				// and second 100, count 650 fires once and leaves count 650 - 500 - 100 = 50.
				total += duration;
				count -= duration;
				duration = second;
			}
		}
	}
	/**
	 * The id of counter events.
	 */
	protected static final int EVENT_ID = 32000;
	protected static ArrayList counters = new ArrayList();
	/**
	 * The current thread instance.
	 */
	protected static Thread timerThread = null;
	protected static Timer timer = new Timer();
	private static EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

	/**
	 * Constructor.
	 */
	protected Timer() {
		// we only want the component for event-dispatch purposes
		enableEvents(0);
	}

	/**
	 * Handles a CounterEvent - this makes sure the ticks will happen in the AWT
	 * thread.
	 */
	@Override
	public void processEvent(AWTEvent e) {
		try {
			if (e instanceof CounterEvent) {
				CounterEvent event = (CounterEvent) e;
				Counter counter = event.counter;
				// Runs on the AWT event thread; any exception from the listener is swallowed so
				// one bad listener cannot break event dispatch.
				counter.listener.onTick(counter, event.total, counter.data);
			}
		} catch (Throwable t) {
		}
	}

	/**
	 * Post a new counter event to the awt event queue to run the tick listener
	 * in the awt thread.
	 */
	protected void dispatchCounter(Counter counter) {
		// Posting rather than calling directly moves the listener call off the timer thread.
		eventQueue.postEvent(new CounterEvent(this, counter));
	}

	/**
	 * Run the timer thread.
	 */
	@Override
	public void run() {
		int count = 0;
		long time;
		Counter counter;
		try {
			while (true) {
				// Polls every 10 ms, so ticks land up to about 10 ms late plus event-queue delay.
				Thread.currentThread().sleep(10);
				synchronized (counters) {
					count = counters.size();
					// The thread ends itself when the list is empty; the next addCounter starts a
					// new one.
					if (count == 0) {
						// all counters are gone, clear the thread
						timerThread = null;
						return;
					}

					time = System.currentTimeMillis();
					// Walks backwards so a counter removed by another thread between polls cannot
					// shift unvisited indices within this pass.
					for (int i = count - 1; i >= 0; i--) {
						try {
							counter = (Counter) counters.get(i);
							counter.tick(time);
						} catch (Exception e) {
							continue; // skip counters that fail
						}
					}
				}
			}
		} catch (Exception e) {
			// thread shut down
		}
	}

	/**
	 * Add a counter to the timer with the specified duration and add it to the
	 * counter list.
	 */
	public static Counter addCounter(CounterListener listener, long duration) {
		// The same interval is used for the first tick and every later one.
		return addCounter(listener, duration, duration, null);
	}

	/**
	 * Add a counter to the timer with the specified duration and add it to the
	 * counter list.
	 *
	 * @param   data      user-supplied data, will be passed in the counter
	 *                    event fired each time the time interval occurs
	 *
	 * @param   duration  if 0, the counter never fires
	 * @param   second    the interval used after the first tick
	 */
	public static Counter addCounter(CounterListener listener, long duration, long second, Object data) {
		Counter counter = new Counter(listener, duration, second, data);
		synchronized (counters) {
			counters.add(counter);
		}
		// Checked outside the lock on counters, so this test and the clear in run are not atomic
		// with each other.
		if (timerThread == null) {
			timerThread = new Thread(timer, "Timer Thread");
			timerThread.start();
		}
		return counter;
	}

	/**
	 * Remove a counter from the timer counter list.
	 */
	public static void removeCounter(Counter counter) {
		if (counter != null) {
			synchronized (counters) {
				counters.remove(counter);
			}
		}
	}
}
