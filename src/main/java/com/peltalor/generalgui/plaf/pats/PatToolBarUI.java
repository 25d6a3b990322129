/*
 * Tool bar delegate that fills opaque tool bars with a cyclic gradient from white to the
 * background colour, repeating every third of the width and height. Non-opaque tool bars get
 * nothing. Since super.paint is never called, the Metal painting is replaced entirely.
 */
package com.peltalor.generalgui.plaf.pats;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolBarUI;

/**
 * Tool bar UI delegate.
 *
 */
public class PatToolBarUI extends MetalToolBarUI {

    /**
     * Standard component UI creation method.
     */
    public static ComponentUI createUI(JComponent c) {
        return new PatToolBarUI();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
		if (c.isOpaque()) {
			((Graphics2D)g).setPaint(new GradientPaint(0, 0, Color.white, c.getWidth() / 3, c.getHeight() / 3, c.getBackground(), true));

            g.fillRect(0, 0, c.getWidth(), c.getHeight());
		}
	}
}
