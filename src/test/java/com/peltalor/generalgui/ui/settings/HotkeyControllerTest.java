/*
 * Binds a stubbed toolbar tool with an F7 shortcut through the HotkeyController, fires the action
 * that the GlobalHotkeyManager then holds for it, and checks which windows reach the active
 * desktop. A recording desktop stands in as the active desktop and keeps every window passed to
 * addWindow. The login and the user node must come first, because the general settings read them.
 */
package com.peltalor.generalgui.ui.settings;

import static org.junit.Assert.assertEquals;

import com.peltalor.eetrader.ui.toolbar.TradingToolDescriptor;
import com.peltalor.generalgui.jwt.GlobalHotkeyManager;
import com.peltalor.generalgui.ui.DemoSessionSupport;
import com.peltalor.swingext.desktop.BaseDesktop;
import com.peltalor.swingext.desktop.DesktopController;
import com.peltalor.swingext.desktop.ManagedWindow;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.KeyStroke;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

/**
 * The shortcut of a toolbar tool, as the hotkey settings bind it.
 */
public class HotkeyControllerTest {

	@ClassRule
	public static ExternalResource settings = DemoSessionSupport.settings("hotkeyController");

	/** The active desktop: keeps the windows added to it. */
	static class RecordingDesktop extends BaseDesktop {
		/**
		 * Windows are kept in the order addWindow receives them, and nothing is ever removed.
		 */
		final List<ManagedWindow> added = new ArrayList<ManagedWindow>();

		RecordingDesktop() {
			// The desktop is built on the shared DesktopController, the same instance the test
			// later makes it active on.
			super("Recording", DesktopController.getInstance());
		}

		@Override
		public void addWindow(ManagedWindow window) {
			added.add(window);
		}

		/**
		 * The remaining overrides do nothing or return empty values, so addWindow is the only
		 * effect the test can observe.
		 */
		public void setTiled(boolean tiled) { }
		public boolean isWindowsVisible() { return true; }
		public BaseDesktop createDesktop(String name) { return null; }
		protected void updateActiveState(boolean active) { }
		protected void onClosed() { }
		protected void onIconifiedChanged() { }
		protected void onNameChanged() { }
		protected void onDesktopIconChanged() { }
		protected void onBackgroundChanged(Icon background, int style) { }
		protected void onWindowAdded(ManagedWindow window) { }
		protected void onWindowRemoved(ManagedWindow window) { }
		protected void onSelectionChanged(ManagedWindow window, ManagedWindow previousWindow, boolean setFocus) { }
		public Rectangle getDesktopBounds() { return new Rectangle(); }
		protected Dimension getDesktopSize() { return new Dimension(); }
	}

	@Test
	public void shortcutOfANonContextualToolOpensItsWindowOnTheActiveDesktop() throws Exception {
		DemoSessionSupport.loggedInSession(); // the general settings read the session
		DemoSessionSupport.userNode(); // and the user node
		final ManagedWindow window = DemoSessionSupport.stub(ManagedWindow.class, (name, args) -> null);
		final KeyStroke f7 = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
		// The tool answers only getShortcut and createWindow, so the window it creates is the one
		// expected on the desktop.
		TradingToolDescriptor tool = DemoSessionSupport.stub(TradingToolDescriptor.class, (name, args) ->
				name.equals("getShortcut") ? f7 : name.equals("createWindow") ? window : null);
		RecordingDesktop desktop = new RecordingDesktop();
		DesktopController.getInstance().setActiveDesktop(desktop);

		HotkeyController.getInstance().bindTool(tool);
		// The action is looked up under the tool's toString and is fired with a null event, so it
		// must not depend on the event.
		GlobalHotkeyManager.getInstance().getActionMap().get(tool.toString()).actionPerformed(null);

		// Exactly one window must arrive, and it must be the one the tool created.
		assertEquals(Collections.singletonList(window), desktop.added);
	}
}
