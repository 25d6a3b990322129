/*
 * A single process-wide alarm that queues a configured sound when a watched state value changes,
 * but only while enabled and once a sound id is set.
 */
package com.peltalor.api.pdd;

import com.peltalor.util.PlaySoundsManager;

public class PriceAlarm2 {
	private static PriceAlarm2 instance = new PriceAlarm2();
	
	private int soundId = -1;
	private boolean enabled = false;
	
	private PriceAlarm2() {
		
	}
	
	public void onPriceChange(int oldstate, int newState) {
		//ignore if either value is not set or nothing changed
		if (oldstate == -1 || newState == -1 || oldstate == newState) return;
		// A soundId of -1 means no sound has been configured.
		if (enabled && soundId != -1) {
			PlaySoundsManager.getInstance().queuePlay(soundId);
		}
	}
	
	public void setSoundId(int soundId) {
		this.soundId = soundId;
	}
	
	public void setEnabled(boolean ena) {
		this.enabled = ena;
	}
	
	public static PriceAlarm2 getInstance() {
		return instance;
	}
}
