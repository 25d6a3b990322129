package com.peltalor.tools.jtticket.comp;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Provides access to driving multiple counters from a single thread. 
 * Obtain a {@link Counter} instance by calling {@link #startCounter}.
 * <p> 
 * The timer maintains a single thread which drives all counters and stops 
 * once no counters are left. When a counter elapses, an event is posted onto 
 * the event queue. Handlers for each counter are called from the event 
 * dispatch thread.
 * <p>
 * Counters are based on a requested <i>duration</i> parameter, and a follow-up 
 * <i>second</i> parameter. The initial count is for the duration, the second 
 * and following counts are at the rate of the second parameter.
 * <p>
 * On each tick the elapsed time is added to the counter. While it exceeds the 
 * duration, the duration becomes the second duration, the total grows by it 
 * and the elapsed time is reduced by it. At most one event is posted per tick.
 */

public class Timer extends Component implements Runnable {

	/**
	 * Id carried by every CounterEvent; processEvent tells them apart by type only, not by this
	 * id.
	 */
	protected final static int EVENT_ID = 32000;
	protected static Thread timerThread;
	protected static ArrayList counters = new ArrayList();
	/**
	 * The one Timer shared by all counters; it is both the thread's Runnable and the source of
	 * every posted event.
	 */
	protected static Timer timer = new Timer();

	private static final Logger logger = Logger.getLogger(Timer.class);
	
	// Counter events are posted onto the system event queue, so listeners 
	// are called from the event dispatch thread.
	private static EventQueue eventQueue =
		Toolkit.getDefaultToolkit().getSystemEventQueue();
	
	protected Timer() {
		// Enabling events lets processEvent receive the CounterEvents posted with this component
		// as source.
		enableEvents(0);
	}
	
	/**
	 * Handles the counter being called on the event queue. 
	 */
	public void processEvent(AWTEvent evt) {
		try {
			if(evt instanceof CounterEvent) {
				CounterEvent ce = (CounterEvent)evt;
				Counter c = ce.counter;
				// Runs on the event dispatch thread and passes the total captured at post time,
				// not the counter's current total.
				c.listener.onTick(c, ce.total, c.data);
			}
		} catch(Throwable e) {
			// Any listener failure is logged so one bad listener cannot stop event dispatch.
			logger.error(e);
		}
	}
	
	/**
	 * Called by the counter to create an event on the event queue.
	 */
	protected void postCounterEvent(Counter c) {
		eventQueue.postEvent( new CounterEvent(this, c) );
	}

	/**
	 * Internal thread.
	 */
	public void run() {
		int size;
		try {
			for(;;) {
				// Ticks roughly every 10 ms; each counter measures its own elapsed time, so late
				// wakeups are not lost.
				Thread.sleep(10);
				synchronized(counters) {
					size = counters.size();
					if(size == 0) {
						// No counters left, thread should die.
						timerThread = null;
						return;
					}
					long t = System.currentTimeMillis();
					
					// Walks backwards so a counter removed from the list during the loop does not
					// shift the unvisited ones.
					for(int i=size-1;i>=0;i--) {
						try {
							((Counter)counters.get(i)).tick(t);
						} catch (Exception e) {
							// A failing counter is logged and skipped; the others still tick.
							logger.error(e);
						};
					}
				}
			}
		} catch(Exception e) { }
	}

	/**
	 * Registers a counter and starts the timer thread if needed. The counter
	 * keeps running until it is removed using {@link #stopCounter}.
	 */
	public static Counter startCounter(CounterListener cl, 
			long duration, long second) {
		return startCounterWithData(cl, duration, second, null);
	}
	
	/**
	 * Registers a counter carrying the given data and starts the timer thread
	 * if needed. The counter keeps running until it is removed using
	 * {@link #stopCounter}.
	 */
	public static Counter startCounterWithData(CounterListener cl, 
			long duration, long second, Object data) {
		Counter c = new Counter(cl, duration, second, data);
		synchronized(counters) {
			counters.add(c);
		}
		// Read outside the counters lock, so two threads starting counters at once may each start
		// a thread.
		if(timerThread == null) {
			timerThread = new Thread(timer, "Timer Thread");
			timerThread.start();
		}
		return c;
	}
	
	public static void stopCounter(Counter ctr) {
		if(ctr != null) {
			// Stopping a null or already removed counter does nothing.
			synchronized(counters) { counters.remove(ctr); }
		}
	}
	
	protected final class CounterEvent extends AWTEvent {
		protected long total;
		protected Counter counter;
		protected CounterEvent(Object target, Counter c) {
			super(target, EVENT_ID);
			counter = c;
			// Total is copied now, so the listener sees the value as of this tick even if the
			// counter ticks again before dispatch.
			total = c.total;
		}
	}

	/**
	 * Information about the counter, and links for the counter listener.
	 */
	public final static class Counter {
		
		protected long count, total, duration, second, last;
		protected CounterListener listener;
		protected Object data;
		
		protected Counter(CounterListener listener, long duration, long second, Object data) {
			this.listener = listener;
			this.duration = duration;
			this.second = second;
			this.data = data;
			// Counting starts from creation, so the first event fires about duration ms later.
			last = System.currentTimeMillis();
			total = 0;
		}

		protected void tick(long time) {
			long delta = time - last;
			last = time;
			count += delta;
			boolean posted = false;
			// A duration of zero or less never fires. With duration 1000, second 500 and 1600 ms
			// elapsed: one event, total 1000, count 600 after the first pass; the loop runs again
			// (total 1500, count 100) but posts nothing more.
			while((count > duration) && (duration > 0)) {
				// Post an event
				if(!posted) {
					posted = true;
					timer.postCounterEvent(this);
				}
				// Increase our total, and reduce past
				// Total grows by the initial duration on the first pass and by the second duration
				// on each later one.
				total += duration;
				count -= duration;
				duration = second;
			}
		}
		
	}

}
