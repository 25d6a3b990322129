package com.peltalor.tools.jtticket.comp;

import javax.swing.JLabel;

/**
 * A Label that shows a time in the format mm:ss. Supports starting, resetting and setting the start value.
 * 
 */
public class CountdownLabel extends JLabel implements CounterListener {

	//If label counts down to zero can it count to a negative number.
	private boolean allowNegative = true; 

	// Whether the label counts down instead of up.
	private boolean countDown;
	private long remainingMillis;
	private long lastTickTime;
	private Timer.Counter counter;

	/**
	 * Initialises the label with value 00:00.
	 */
	public CountdownLabel() {
		super("00:00");
	}
	
	

	/**
	 * From CounterListener, called every second. 
	 */
	public void onTick(Timer.Counter counterImpl, long total, Object data) {
		// Total only grows by 1000 per event here, so diff is normally 1000 ms; lastTickTime is
		// reset to 0 by reset so a new counter starts from zero.
		long diff = total - lastTickTime;
		if(countDown) {
			remainingMillis -= diff;
		} else {
			remainingMillis += diff;
		}
		lastTickTime = total;
		refresh();
	
	}
	
	/**
	 * Updates the label with the current time.
	 * Displays in format mm:ss.
	 */
	private void refresh() {
		// With negatives barred, anything at or below zero shows 00:00; the stored value keeps
		// falling.
		if(!allowNegative && remainingMillis <= 0) {
			setText("00:00");
		} else {
			int seconds = 0;
			if(remainingMillis > 0) {
				seconds = (int)(remainingMillis / 1000);
			} else {
				// Formats the magnitude and adds the sign below; for example -61500 ms shows
				// -01:01.
				seconds = (int)(-(remainingMillis) / 1000);
			}
			
			int minutes = seconds / 60;
			seconds = seconds % 60;
			
			// Minutes are not capped at 59, so 6000 seconds shows 100:00.
			setText(
					(remainingMillis < 0 ? "-":"")
					+ (minutes < 10 ? "0":"") + minutes 
					+ ":" 
					+ (seconds < 10 ? "0":"") + seconds
					);
		}
		revalidate();
		repaint();
	}
	
	/**
	 * Starts the label counting or counting down.
	 */
	public void start() {
		if(counter == null) {
			refresh();
			setSize(getPreferredSize());
			// Fires once a second; calling start again while running does nothing.
			counter = Timer.startCounter(this, 1000, 1000);
		}
	}
		
	/**
	 * Sets the number of seconds to count up or down from.
	 * Must be called before start()
	 * @param secondsLeft the start value in seconds, ignored if negative
	 */
	public void setSeconds(int secondsLeft) {
		if(counter == null) {
			if(secondsLeft >= 0) {
				// Ignored once started, so the count can only be changed after reset.
				remainingMillis = secondsLeft * 1000;
				countDown = true;
				
			}
		}
	}
	
	/**
	 * Sets whether label can count down to a negative.
	 */
	public void setAllowNegative(boolean allowNegative) {
		this.allowNegative = allowNegative;
	}

	/**
	 * Stops counting and resets the label.
	 * After reseting the label must be started again to work.
	 */
	public void reset() {
		Timer.stopCounter(counter);
		counter = null;
		remainingMillis = 0;
		countDown = false;
		lastTickTime = 0;
		// The label stays blank until the next tick after start refreshes it.
		setText("");
		repaint();
	}

}
