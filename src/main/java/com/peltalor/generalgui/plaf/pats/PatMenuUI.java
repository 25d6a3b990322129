/*
 * Swing menu delegate that draws a highlighted menu over a gradient from PatUtils.paintShade and
 * forces its text black. A menu counts as highlighted when it is armed or when it is a selected
 * JMenu. Every other state is painted by the basic code with the colours it was given. Each menu
 * is set non-opaque when the delegate is installed.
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
import javax.swing.plaf.basic.BasicMenuUI;

/**
 * Menu UI delegate.
 */
public class PatMenuUI extends BasicMenuUI {
    /**
     * Standard component UI creation method.
     */
    public static ComponentUI createUI(JComponent c) {
        return new PatMenuUI();
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        c.setOpaque(false);
    }

    @Override
    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap) {
		ButtonModel model = ((JMenuItem)c).getModel();
        // This is the same test the basic menu painting uses for highlighting: an armed item, or a
        // JMenu whose model is selected.
        if (model.isArmed() || (c instanceof JMenu && model.isSelected())) {
            // With outward set to false, the gradient runs from the component background at the
            // top to white at the bottom, and it is drawn before the basic painting.
            PatUtils.paintShade(g, c, false);

			// Color.black replaces the supplied foreground, so the text of a highlighted menu is
			// black whatever colour the look and feel passes in.
			super.paintMenuItem(g, c, checkIcon, arrowIcon, background, Color.black, defaultTextIconGap);
        }
        else {
			super.paintMenuItem(g, c, checkIcon, arrowIcon, background, foreground, defaultTextIconGap);
        }
    }
}
