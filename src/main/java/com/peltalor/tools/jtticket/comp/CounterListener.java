package com.peltalor.tools.jtticket.comp;

/**
 * Interface for Objects to listen to Events from Timer.Counters.
 * Used by CountdownLabel.
 */
public interface CounterListener {

	/**
	 * Called on the event dispatch thread; total is the counter's accumulated follow-up time when
	 * the event was posted.
	 */
	void onTick(Timer.Counter counter, long total, Object data);

}
