package com.peltalor.generalgui.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import com.peltalor.generalgui.branding.Branding;
import com.peltalor.swingext.GuiUtils;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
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
        SwingUtilities.invokeAndWait(() -> {
            JWTDockableToolBar bar = new JWTDockableToolBar(JToolBar.HORIZONTAL);
            try {
                for (int i = 0; i < 8; i++) bar.addTool(new JButton("Tool " + i));
                bar.pack();
                bar.setVisible(true);
                Rectangle screen = GuiUtils.getComponentScreenBounds(bar);
                bar.setLocation(screen.x + screen.width - bar.getWidth() / 2, screen.y + 300);
                JToolBar toolBar = bar.getToolBar();
                for (MouseListener l : toolBar.getMouseListeners()) {
                    if (!(l instanceof JWTDockableToolBar.ToolbarMouseListener)) continue;
                    l.mousePressed(new MouseEvent(toolBar, MouseEvent.MOUSE_PRESSED, 0, 0, 3, 3, 1, false));
                    l.mouseReleased(new MouseEvent(toolBar, MouseEvent.MOUSE_RELEASED, 0, 0, 3, 3, 1, false));
                }

                assertEquals(JToolBar.VERTICAL, bar.getOrientation());
                assertEquals(screen.x + screen.width, bar.getX() + bar.getWidth());
            } finally {
                bar.dispose();
            }
        });
    }
}
