package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicMenuBarUI;

/**
 * Pat Systems custom menu bar implementation.
 *
 */
public class PatMenuBarUI extends BasicMenuBarUI {

    // New PAT instance
    public static ComponentUI createUI(JComponent c) {
        return new PatMenuBarUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
    }

    /**
     * Paints the shaded menu bar background.
     * @param g
     * @param c
     */
    protected void paintBackground(Graphics g, JComponent c) {
        // The shade is painted with the third argument true for the menu bar, while highlighted
        // menu items pass false.
        PatUtils.paintShade(g, c, true);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        // The shaded background goes down first, and the superclass paint then draws on top of it.
        paintBackground(g,c);
        super.paint(g,c);
    }

}
