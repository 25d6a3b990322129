package com.peltalor.generalgui.jwt;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Sends one synthetic left-button drag to a component at (x, y) through the hotkey manager, so it
 * is logged and checked for hotkeys just like a real event.
 */
class ClickDispatchTask implements Runnable {

	final Component component;
	final int x;
	final int y;
	final GlobalHotkeyManager manager;

	ClickDispatchTask(GlobalHotkeyManager manager, Component component, int x, int y) {
		this.manager = manager;
		this.component = component;
		this.x = x;
		this.y = y;
	}

	public void run() {
		// Dispatch a synthetic drag with the left button held down at the given point.
		MouseEvent dragEvent = new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 0, false);
		manager.dispatchEvent(dragEvent);
	}
}
