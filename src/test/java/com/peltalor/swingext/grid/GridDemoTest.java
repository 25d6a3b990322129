package com.peltalor.swingext.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The grid demonstration window shows its ten rows and the columns its definition makes visible.
 * Needs a display (CI runs under xvfb).
 */
public class GridDemoTest {

	@Test
	public void demonstrationShowsTheGrid() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// Opens the demo window, found below by its title.
		com.peltalor.swingext.grid.Test.main(new String[0]);
		final Grid[] grid = new Grid[1];
		final Frame[] frame = new Frame[1];
		// Runs on the event thread, after any work the demo queued there while opening.
		SwingUtilities.invokeAndWait(() -> {
			for (Frame f : Frame.getFrames())
				if ("Test".equals(f.getTitle()))
					frame[0] = f;
			grid[0] = find(frame[0]);
		});
		try {
			assertNotNull(grid[0]);
			assertEquals(10, grid[0].getModel().getRowCount());
			// the columns defined as initially visible after the first: Bid to High
			assertEquals(8, grid[0].getScrollableColumns().size());
		} finally {
			// hidden, not disposed: closing the demo saves its state and exits the VM
			SwingUtilities.invokeAndWait(() -> frame[0].setVisible(false));
		}
	}

	/**
	 * Depth-first search for the first Grid in the container; null if there is none.
	 */
	private static Grid find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof Grid)
				return (Grid) child;
			if (child instanceof Container) {
				Grid g = find((Container) child);
				if (g != null)
					return g;
			}
		}
		return null;
	}
}
