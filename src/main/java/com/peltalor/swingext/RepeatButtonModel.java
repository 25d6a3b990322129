/*
 * Fires action events repeatedly while the button stays pressed, all models sharing one static
 * timer. A press fires once at once and starts the timer at the long delay; each tick fires again
 * for whichever model is active, and release stops the timer and clears the active model.
 */
package com.peltalor.swingext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultButtonModel;
import javax.swing.Timer;

public class RepeatButtonModel extends DefaultButtonModel {
	private static final int LONG_DELAY = 300;
	private static final int SHORT_DELAY = 50;
	private static final int DELAY_THRESHOLD = 3;
	
	/**
	 * The timer's third tick sets the short delay, so repeats come 300 ms apart at first, then
	 * every 50 ms.
	 */
	private static Timer buttonTimer = new Timer(LONG_DELAY, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			if (RepeatButtonModel.activeButtonModel != null) {
				RepeatButtonModel.activeButtonModel.fireActionIfPressed();
				
				// switch to the short delay once the threshold count is reached
				if (++RepeatButtonModel.eventCount == DELAY_THRESHOLD) {
					RepeatButtonModel.buttonTimer.setDelay(SHORT_DELAY);
				}
			}
		}});
		
	/**
	 * Static, so only one model repeats at a time; pressing another takes over the shared timer.
	 */
	private static RepeatButtonModel activeButtonModel;
	private static int eventCount;

	public RepeatButtonModel() {
		super();
	}
	
	public void setPressed(boolean pressed) {
		if (isPressed() != pressed && isEnabled()) {
			if (pressed) {
				stateMask |= PRESSED;
				
				activeButtonModel = this;
				fireActionIfPressed();

				// reset timer for slow delay, and init count
				buttonTimer.setDelay(LONG_DELAY);
				eventCount = 0;
				buttonTimer.start();
			} else {
				stateMask &= ~PRESSED;

				buttonTimer.stop();
				activeButtonModel = null;
			}
			
			fireStateChanged();
		}
	}
	
	public void setEnabled(boolean enabled) {
		if (isEnabled() == enabled)
			return;
		
		if (enabled)
			stateMask |= ENABLED;
		else {
			// This comes before clearing ENABLED because setPressed ignores calls once disabled;
			// it stops the timer.
			setPressed(false);
			setArmed(false);
			stateMask &= ~ENABLED;
		}
		
		fireStateChanged();
	}
	
	protected void fireActionIfPressed() {
		// While pressed but not armed, ticks still run and count, but fire nothing.
		if (isPressed() && isArmed())
			fireActionPerformed(
				new ActionEvent(
					this, ActionEvent.ACTION_PERFORMED,
					getActionCommand()));
	}
}
