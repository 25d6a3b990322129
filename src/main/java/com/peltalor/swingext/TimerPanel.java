/*
 * Panel that runs a Swing timer only while it is showing on screen. Hierarchy events drive it:
 * being shown starts or resumes the timer, being hidden stops it, and a parent change discards it
 * so that the next showing builds a new one.
 */
package com.peltalor.swingext;

import com.peltalor.util.Switchable;
import com.peltalor.util.font.DisplayScaling;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JPanel;
import javax.swing.Timer;

public class TimerPanel extends JPanel implements Switchable {
    /** serial version UID */
    private static final long serialVersionUID = -9041795577422801942L;
    public static final boolean IS_4K_DISPLAY = DisplayScaling.is4KDisplay();
    private boolean active;
    private Timer timer;
    /**
     * Timer delay in milliseconds, 1000 by default.
     */
    private int delay;
    
    private ActionListener tickListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
        }
    };
    
    public TimerPanel() { this(1000); }

    public TimerPanel(final int delay) {
        // Hierarchy events must be enabled for processHierarchyEvent to receive them when no
        // hierarchy listener is registered.
        enableEvents(AWTEvent.HIERARCHY_EVENT_MASK);
        this.delay = delay;
    }
    
    @Override
    protected void processHierarchyEvent(HierarchyEvent evt) {
        super.processHierarchyEvent(evt);
        // Each change flag is tested on its own, so an event that sets SHOWING_CHANGED together with
        // other flags is handled for each of them.
        long flags = evt.getChangeFlags();
        if ((flags & HierarchyEvent.PARENT_CHANGED) != 0) {
            destroyTimer();
        }
        if ((flags & HierarchyEvent.SHOWING_CHANGED) != 0) {
            if (isShowing()) startTimer();
            else stopTimer();
        }
    }
    
    private void startTimer() {
        // The timer is created lazily, and coalescing merges queued ticks into one when the event
        // thread falls behind.
        if (timer == null) {
            timer = new Timer(delay, tickListener);
            timer.setCoalesce(true);
        }
        timer.start();
    }
    
    private void stopTimer() {
        if (timer != null) {
            timer.stop();
        }
    }
    
    /**
     * Also detaches the listener and drops the reference, so a panel that is moved starts over
     * with a fresh timer.
     */
    private void destroyTimer() {
        if (timer != null) {
            stopTimer();
            timer.removeActionListener(tickListener);
            timer = null;
        }
    }

    @Override
    public void reset() {
    }
    
    @Override
    public void flush() {
    }
    
    /**
     * The active flag is independent of the timer; it is only stored and returned.
     */
    @Override
    public boolean isActive() { return active; }
    @Override
    public void setActive(final boolean enable) { active = enable; }
}
