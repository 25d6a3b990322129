/*
 * Replaces the shared controller's active desktop with a DualDesktop subclass that records which
 * tile method runs, fires the two tile actions, and compares the recorded list. The desktop and
 * frame in place before each test are saved and put back after it, because the controller is a
 * singleton whose state would otherwise carry into other tests. Every controller call runs on the
 * event thread through invokeAndWait.
 */
package com.peltalor.swingext.desktop;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Window menu's Tile Horizontally and Tile Vertically tile in the direction they name, in the
 * strip below a wide main frame as on the whole desktop.
 */
public class DesktopControllerTest {

	private final DesktopController controller = DesktopController.getInstance();
	/**
	 * Filled by the recording desktop in the order the tile methods are called.
	 */
	private final List<String> tiled = new ArrayList<String>();
	private BaseDesktop previousDesktop;
	private JFrame previousFrame;

	@Before
	public void activateRecordingDesktop() throws Exception {
		previousDesktop = controller.getActiveDesktop();
		previousFrame = controller.getFrame();
		SwingUtilities.invokeAndWait(() -> controller.setActiveDesktop(new DualDesktop("Tiling", controller) {
			@Override
			public void tileHorizontally() {
				tiled.add("horizontally");
			}

			@Override
			public void tileHorizontallyIn(Rectangle bounds) {
				// Only the top of the given bounds is recorded; the second test compares it with
				// the bottom edge of the main frame.
				tiled.add("horizontally below " + bounds.y);
			}

			@Override
			public void tileVertically() {
				tiled.add("vertically");
			}

			@Override
			public void tileVerticallyIn(Rectangle bounds) {
				tiled.add("vertically below " + bounds.y);
			}
		}));
	}

	@After
	public void restore() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			controller.setActiveDesktop(previousDesktop);
			controller.setFrame(previousFrame);
		});
	}

	@Test
	public void withoutAMainFrameEachTileActionTilesTheWholeDesktopItsWay() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// With no frame, the whole-desktop methods must run rather than the In variants.
			controller.setFrame(null);
			tile();
		});
		assertEquals(Arrays.asList("horizontally", "vertically"), tiled);
	}

	@Test
	public void belowAWideMainFrameEachTileActionTilesItsWay() throws Exception {
		JFrame toolbar = new JFrame();
		try {
			SwingUtilities.invokeAndWait(() -> {
				toolbar.setBounds(0, 0, 400, 50);
				toolbar.setVisible(true);
				controller.setFrame(toolbar);
			});
			SwingUtilities.invokeAndWait(this::tile);
			// The strip's top is the frame's bottom on screen: at y 0 with height 50 that gives
			// 50, unless the window system places the frame elsewhere.
			int below = toolbar.getLocationOnScreen().y + toolbar.getHeight();
			assertEquals(Arrays.asList("horizontally below " + below, "vertically below " + below), tiled);
		} finally {
			// Runs even when the assertion fails, so the frame does not stay open into later
			// tests.
			SwingUtilities.invokeAndWait(toolbar::dispose);
		}
	}

	private void tile() {
		controller.getAction(DesktopController.HORIZONTAL_TILE_ACTION).actionPerformed(null);
		controller.getAction(DesktopController.VERTICAL_TILE_ACTION).actionPerformed(null);
	}
}
