package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextAreaUI;

/**
 * Standard text area UI delegate.
 *
 */
public class PatTextAreaUI extends BasicTextAreaUI {

    /**
     * Standard component UI creation method.
     */
    public static ComponentUI createUI(JComponent c) {
        return new PatTextAreaUI();
    }

    /**
     * Paints the background with a fading shade from PatUtils.
     */
    @Override
    protected void paintBackground(Graphics g) {
        // A factor of .5 sets the gradient end x at half the component height, so the fade is
        // steeper than in text fields.
        PatUtils.paintFadeShade(g, getComponent(), .5f);
    }
}
