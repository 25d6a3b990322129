/*
 * An internal frame bound to a trading desktop pane: it reports that pane as its desktop, and
 * every setBounds call is first clamped by the pane's manager, so the frame cannot be placed
 * outside the current desktop area.
 */
package com.peltalor.generalgui.ui.trading;

import java.awt.Rectangle;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

class PaneInternalFrame extends JInternalFrame {

    final TradingWindowDesktopPane pane;

    PaneInternalFrame(TradingWindowDesktopPane pane, String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
    {
        super(title, resizable, closable, maximizable, iconifiable);
        this.pane = pane;
    }

    public JDesktopPane getDesktopPane()
    {
        return pane;
    }

    public void setBounds(int newX, int newY, int newWidth, int newHeight)
    {
        Rectangle r = pane.manager.clampBounds(newX, newY, newWidth, newHeight);

        super.setBounds(r.x, r.y, r.width, r.height);
    }
}
