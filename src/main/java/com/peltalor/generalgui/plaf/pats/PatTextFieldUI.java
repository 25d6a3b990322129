package com.peltalor.generalgui.plaf.pats;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Standard text field UI delegate.
 *
 */
public class PatTextFieldUI extends BasicTextFieldUI {
    /**
     * Standard component UI creation method.
     */
    public static ComponentUI createUI(JComponent c) {
        return new PatTextFieldUI();
    }

    /**
     * Paints the background with a fading shade from PatUtils.
     */
    @Override
    protected void paintBackground(Graphics g) {
		// The .75 factor puts the gradient end x at three quarters of the height, e.g. at 18 for a
		// 24 pixel field.
		PatUtils.paintFadeShade(g, getComponent(), .75f);
	}
}
