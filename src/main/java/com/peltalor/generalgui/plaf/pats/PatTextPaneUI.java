package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextPaneUI;

public class PatTextPaneUI extends BasicTextPaneUI {

    /**
     * Standard component UI creation method.
     */
    public static ComponentUI createUI(JComponent c) {
        return new PatTextPaneUI();
    }

    /**
     * Paints the background with a fading shade from PatUtils.
     */
    @Override
    protected void paintBackground(Graphics g) {
        // Uses the same .5 fade factor as text areas.
        PatUtils.paintFadeShade(g, getComponent(), 0.5f);
    }
}
