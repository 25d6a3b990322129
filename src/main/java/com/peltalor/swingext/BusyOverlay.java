package com.peltalor.swingext;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Whenever a long time consuming event happens
 * call setBusy(). While the GUI busy, keyboard events will be stopped,
 * mouse events will be consumed and the mouse cursor will change to the wait cursor.<br>
 */
public class BusyOverlay extends JComponent {
    private static Cursor busyCursor;
    private boolean busy;
    private Cursor savedCursor;
    private Component savedFocusOwner;


    public BusyOverlay() {
        setOpaque(false);
        // Enabling these events directly makes the process methods receive them even when no
        // listener is added.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
                | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        initBusyCursor();
    }

    /**
     * Set the gui to busy state. Set to false to return to normal state.
     */
    public void setBusy(boolean busy) {
        if (busy != this.busy) {
            this.busy = busy;
            if (busy) {
                // The cursor and focus owner are captured before the overlay takes focus, so both
                // can be restored later.
                savedCursor = getCursor();
                savedFocusOwner = null;
                if (SwingUtilities.getRootPane(this) != null) {
                    savedFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                }
                // Taking focus sends key events here, where processKeyEvent consumes them.
                setVisible(true);
                requestFocus();
            } else {
                // Focus goes back only if the overlay still holds it, or if nothing in the window
                // holds focus. Any other focus owner is left alone.
                if (savedFocusOwner != null) {
                    if (hasFocus()) {
                        savedFocusOwner.requestFocus();
                    } else {
                        if (SwingUtilities.getRootPane(this) != null
                                && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != null) {
                            //focus is already held by another component, leave it there
                        } else {
                            savedFocusOwner.requestFocus();
                        }
                    }
                }
            }
            // Becoming visible also turns on consuming mouse events in the process methods below.
            setVisible(busy);
            setCursor(busy ? busyCursor : savedCursor);
            Window w = SwingUtilities.windowForComponent(this);
            if (w != null) {
                // The window cursor is set too, so the wait cursor also shows outside the
                // overlay's own bounds.
                w.setCursor(busy ? busyCursor : savedCursor);
            }
        }
    }


    /**
     * Consumes all key events.
     */
    @Override
	public void processKeyEvent(KeyEvent e) {
        e.consume();
    }

    /**
     * Consumes mouse events while visible; otherwise forwards them to the component beneath.
     */
    @Override
	public void processMouseEvent(MouseEvent e) {
        if (isVisible()) {
            e.consume();
        } else {
            // When hidden, the event is sent on to whatever lies under the point, so the overlay
            // never swallows input.
            forwardMouseEvent(e);
        }
    }

    /**
     * Consumes mouse motion events while visible; otherwise forwards them to the component beneath.
     */
    @Override
	public void processMouseMotionEvent(MouseEvent e) {
        if (isVisible()) {
            e.consume();
        } else {
            forwardMouseEvent(e);
        }
    }

    protected void initBusyCursor() {
        // The wait cursor is shared across all instances and made only on first use.
        if (busyCursor == null) {
            busyCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        }
    }

    /**
     * Converts the point to root pane coordinates, finds the deepest component there and
     * dispatches a converted copy of the event to it. Nothing is sent if there is no root pane or
     * no component at that point.
     */
    private void forwardMouseEvent(MouseEvent e) {
        Point point = e.getPoint();
        JRootPane rootpane = SwingUtilities.getRootPane(this);
        if (rootpane != null) {
            Point rp = SwingUtilities.convertPoint(this, point, rootpane);
            Component child = SwingUtilities.getDeepestComponentAt(rootpane,
                    rp.x, rp.y);
            if (child != null) {
                MouseEvent pc = SwingUtilities.convertMouseEvent(this, e, child);
                child.dispatchEvent(pc);
            }
        }
    }
}
