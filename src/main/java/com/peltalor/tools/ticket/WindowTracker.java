package com.peltalor.tools.ticket;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Repaints a component whenever the window holding it is activated or deactivated, for components
 * that paint differently in an active window.
 */
public class WindowTracker extends WindowAdapter
{
    private final Component component;
    private Window window;

    /**
     * The component must already sit inside a window; that window is tracked until dispose.
     */
    public WindowTracker(Component component)
    {
        this.component = component;
        // Looked up once. If the component is not yet in a window, nothing is tracked and dispose
        // does nothing.
        window = SwingUtilities.getWindowAncestor(component);
        if (window != null) {
            window.addWindowListener(this);
        }
    }

    @Override
    public void windowActivated(WindowEvent e)
    {
        component.repaint();
    }

    @Override
    public void windowDeactivated(WindowEvent e)
    {
        component.repaint();
    }

    public void dispose()
    {
        if (window != null) {
            window.removeWindowListener(this);
            // Clearing the field makes a second dispose call do nothing.
            window = null;
        }
    }
}
