/*
 * Removes one internal frame from its desktop pane's frame list once that frame has closed, then
 * detaches itself so the frame keeps no reference back to this listener.
 */
package com.peltalor.generalgui.ui.trading;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FrameCloseListener extends InternalFrameAdapter {
    final JInternalFrame frame;
    final TradingWindowDesktopPane pane;

    FrameCloseListener(TradingWindowDesktopPane pane, JInternalFrame frame)
    {
        super();

        this.pane = pane;
        this.frame = frame;
    }

    public void internalFrameClosed(InternalFrameEvent evt)
    {
        pane.frames.remove(frame);
        frame.removeInternalFrameListener(this);
    }

}
