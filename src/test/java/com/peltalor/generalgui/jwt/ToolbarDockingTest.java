/*
 * Shows a JWTDockableToolBar and moves it so half of it hangs past the right edge of the screen
 * bounds. It then sends a press and a release through the bar's own mouse listener and checks that
 * the bar docks at that edge, turned vertical. Each step runs on the event thread, with
 * robot.waitForIdle between steps so window moves have settled.
 */
package com.peltalor.generalgui.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.GuiUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Needs a display (CI runs under xvfb). */
public class ToolbarDockingTest {

    @Test
    public void barDroppedPastTheRightEdgeDocksThereUpright() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Branding.load();
        // One-element arrays let the event-thread lambdas hand the bar and the bounds back to
        // later steps and to the finally block.
        JWTDockableToolBar[] bars = new JWTDockableToolBar[1];
        Rectangle[] screen = new Rectangle[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                JWTDockableToolBar bar = bars[0] = new JWTDockableToolBar(JToolBar.HORIZONTAL);
                for (int i = 0; i < 8; i++) bar.addTool(new JButton("Tool " + i));
                // pack sizes the window to its eight buttons before it is shown.
                bar.pack();
                bar.setVisible(true);
            });
            // The window system reports a window's moves on its own thread: each step waits until
            // the moves before it have come back.
            Robot robot = new Robot();
            robot.waitForIdle();
            SwingUtilities.invokeAndWait(() -> {
                JWTDockableToolBar bar = bars[0];
                // The bar's left edge is put half its width short of the right edge of these
                // bounds: x 0, width 1920 and a bar 800 wide give x 1520, 300 below the top.
                screen[0] = GuiUtils.getComponentScreenBounds(bar);
                bar.setLocation(screen[0].x + screen[0].width - bar.getWidth() / 2, screen[0].y + 300);
            });
            robot.waitForIdle();
            SwingUtilities.invokeAndWait(() -> {
                JWTDockableToolBar bar = bars[0];
                JToolBar toolBar = bar.getToolBar();
                // Only the dock listener gets the events; the toolbar's other mouse listeners are
                // skipped.
                for (MouseListener l : toolBar.getMouseListeners()) {
                    if (!(l instanceof JWTDockableToolBar.ToolbarMouseListener)) continue;
                    // Press and release at (3,3) with no drag between, so the listener acts on
                    // where the bar already stands.
                    l.mousePressed(new MouseEvent(toolBar, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3, 1, false));
                    l.mouseReleased(new MouseEvent(toolBar, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 3, 1, false));
                }
            });
            robot.waitForIdle();
            SwingUtilities.invokeAndWait(() -> {
                JWTDockableToolBar bar = bars[0];
                assertEquals(JToolBar.VERTICAL, bar.getOrientation());
                // The docked bar's right edge meets the right edge of the bounds taken before the
                // move.
                assertEquals(screen[0].x + screen[0].width, bar.getX() + bar.getWidth());
            });
        } finally {
            // The bar is disposed on the event thread; the null check covers a bar that was never
            // built.
            SwingUtilities.invokeAndWait(() -> { if (bars[0] != null) bars[0].dispose(); });
        }
    }
}
