/*
 * Turns a selector button's action events into desktop activation. Only a press that leaves the
 * button selected activates its desktop, so a press that clears the selection does nothing.
 */
package com.peltalor.eetrader.ui.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Activates the button's desktop when the button is selected.
 */
class DesktopSelectorAdapter implements ActionListener
{
    DesktopSelectorButton button;

    DesktopSelectorAdapter(DesktopSelectorButton button)
    {
        this.button = button;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (button.isSelected())
            button.activate();
    }
}
