/*
 * Radio-button menu item delegate that paints like the menu delegate: armed items, or a selected
 * JMenu, get the paintShade gradient and black text, and other items use the basic painting.
 * Unlike the menu delegate, it clears opacity at paint time, and only on an item that is being
 * highlighted.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicRadioButtonMenuItemUI;

public class PatRadioButtonMenuItemUI extends BasicRadioButtonMenuItemUI {
    /**
     * Standard component UI creation method.
     */
    public static ComponentUI createUI(JComponent c) {
        return new PatRadioButtonMenuItemUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
    }

    @Override
    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap) {
		ButtonModel model = ((JMenuItem)c).getModel();

        if (model.isArmed() || (c instanceof JMenu && model.isSelected())) {
            // Nothing here sets opacity back to true, so the item stays non-opaque after the first
            // time it is highlighted.
            c.setOpaque(false);

            PatUtils.paintShade(g, c, false);

			// The fixed black foreground replaces the supplied colour for highlighted items only.
			super.paintMenuItem(g, c, checkIcon, arrowIcon, background, Color.black, defaultTextIconGap);
        }
        else {
			super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
        }
    }
}
